-- Seed data, run once the schema has been made from the entities. Users' passwords are
-- "Password1", hashed as UserPasswordGenerator does.

insert into SystemParameter (systemParameterCode, systemParameterValue) values ('MAX_ROW_PER_PAGE', '10');
-- WOI, the outside server: its stand-in (stubs/woi) answers there and serves the image directory.
insert into SystemParameter (systemParameterCode, systemParameterValue) values ('URLWOI', 'http://localhost:8090/woi');
insert into SystemParameter (systemParameterCode, systemParameterValue) values ('PATH_IMAGE', '/tmp/va-images/');

-- Organizations: the system's own, and two COs.
insert into Organization (organizationCode, name) values ('VASYS', 'VA System');
insert into Organization (organizationCode, name) values ('CO1', 'Bank Satu');
insert into Organization (organizationCode, name) values ('CO2', 'Bank Dua');

insert into Lookup (lookupGroupCode, lookupCode, lookupValue, status) values
	('STATUS', 'A', 'Active', 'Y'),
	('STATUS', 'I', 'Inactive', 'Y'),
	('USER_TYPE', 'SYS_ADM', 'System Admin', 'Y'),
	('USER_TYPE', 'CO_ADM', 'CO Admin', 'Y'),
	('USER_TYPE', 'MERCHANT', 'Merchant', 'Y'),
	('USER_TYPE', 'MRC_ADM', 'Merchant Admin', 'Y'),
	('VALUE_TYPE', 'FIXED_RATE', 'Fixed Rate', 'Y'),
	('VALUE_TYPE', 'PERCENTAGE', 'Percentage', 'Y'),
	('CURRENCY_ALPHABET', 'IDR', 'Rupiah', 'Y'),
	('CURRENCY_ALPHABET', 'USD', 'US Dollar', 'Y');

-- Roles.
insert into FunctionGroup (functionGroupCode, name) values
	('SYS_ADM', 'System Admin'),
	('CO_ADM', 'CO Admin'),
	('CO_BUS_ADM', 'CO Business Admin'),
	('MRC_ADMIN', 'Merchant Admin');

insert into users (loginId, name, type, status, email, effectiveDateFrom, password, enableMfaOtp, locked, retryCounter, organization_organizationId, functionGroup_functionGroupId)
	select 'sysadmin', 'System Admin', 'SYS_ADM', 'A', 'sysadmin@example.com', DATE '2026-01-01', 'lf5PhKv6OMd0+LNQTPnHLA==:UIEW7mF/AfwNscuCpOsjfQAIYbI6VmUlxwhBuUnqOiI=', false, false, 0, o.organizationId, g.functionGroupId
	from Organization o, FunctionGroup g where o.organizationCode = 'VASYS' and g.functionGroupCode = 'SYS_ADM';
insert into users (loginId, name, type, status, email, effectiveDateFrom, password, enableMfaOtp, locked, retryCounter, organization_organizationId, functionGroup_functionGroupId)
	select 'coadmin', 'CO Admin Satu', 'CO_ADM', 'A', 'coadmin@example.com', DATE '2026-01-01', 'lf5PhKv6OMd0+LNQTPnHLA==:UIEW7mF/AfwNscuCpOsjfQAIYbI6VmUlxwhBuUnqOiI=', false, false, 0, o.organizationId, g.functionGroupId
	from Organization o, FunctionGroup g where o.organizationCode = 'CO1' and g.functionGroupCode = 'CO_ADM';

insert into TransactionType (transTypeCode, transTypeName, transTypeDesc) values
	('BILL', 'Bill Payment', 'Payment of a bill'),
	('CRCTNBLNC', 'Balance Correction', 'Correction of a member balance'),
	('CSHWD', 'Cash Withdrawal', 'Withdrawal of cash at a bank'),
	('FDTRFVABA', 'Transfer VA to Bank Account', 'Transfer from a VA to a bank account'),
	('MRCPAY', 'Merchant Payment', 'Payment to a merchant'),
	('TRFVA', 'Transfer VA to VA', 'Transfer between VAs');

insert into Bank (bankName, bankFullName, colorcode, status) values
	('BSA', 'Bank Satu Abadi', '#0055AA', 'A'),
	('BDU', 'Bank Dua Utama', '#AA5500', 'A');

-- System parameters, lookups, transaction types, currencies
insert into Currency (currencyCode, currencyName, description) values
	('IDR', 'Rupiah', 'Indonesian rupiah'),
	('USD', 'US Dollar', 'United States dollar');

-- Menus, functions, roles

-- Users

-- Banks, bank FAQs, promo banners

-- E-mail templates, SMS contents, white list

-- Organization events, refund rules

-- Account rules and their values

-- Fee rate types

-- Cashback
-- Co-brands; the main bank of each organization, whose BIN heads its cashback VA number; merchants.
insert into CoBrand (name) values ('Kartu Satu'), ('Kartu Dua');
insert into OrganizationBank (bin, mainBank, organization_organizationId)
	select case organizationCode when 'VASYS' then '88000' when 'CO1' then '88001' else '88002' end, true, organizationId from Organization;
insert into Unit (type, name) values ('MERCHANT', 'Toko Satu'), ('MERCHANT', 'Toko Dua');
insert into OrganizationUnit (organization_organizationId, unit_unitId)
	select o.organizationId, u.unitId from Organization o, Unit u where o.organizationCode in ('VASYS', 'CO1') and u.name in ('Toko Satu', 'Toko Dua');
-- A CO business admin, who picks the co-brand, and a co-brand's admin, whose co-brand is taken.
insert into users (loginId, name, type, status, email, effectiveDateFrom, password, enableMfaOtp, locked, retryCounter, organization_organizationId, functionGroup_functionGroupId)
	select 'cobusadmin', 'CO Business Admin Satu', 'CO_ADM', 'A', 'cobusadmin@example.com', DATE '2026-01-01', 'lf5PhKv6OMd0+LNQTPnHLA==:UIEW7mF/AfwNscuCpOsjfQAIYbI6VmUlxwhBuUnqOiI=', false, false, 0, o.organizationId, g.functionGroupId
	from Organization o, FunctionGroup g where o.organizationCode = 'CO1' and g.functionGroupCode = 'CO_BUS_ADM';
insert into users (loginId, name, type, status, email, effectiveDateFrom, password, enableMfaOtp, locked, retryCounter, organization_organizationId, functionGroup_functionGroupId, coBrand_cobrandId)
	select 'cbadmin', 'Kartu Satu Admin', 'CO_ADM', 'A', 'cbadmin@example.com', DATE '2026-01-01', 'lf5PhKv6OMd0+LNQTPnHLA==:UIEW7mF/AfwNscuCpOsjfQAIYbI6VmUlxwhBuUnqOiI=', false, false, 0, o.organizationId, g.functionGroupId, b.cobrandId
	from Organization o, FunctionGroup g, CoBrand b where o.organizationCode = 'CO1' and g.functionGroupCode = 'CO_ADM' and b.name = 'Kartu Satu';

-- Balance corrections
