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

-- Menus, functions, roles

-- Users
insert into SystemParameter (systemParameterCode, systemParameterValue) values ('MIN_LENGTH_PASSWORD', '8');
insert into SystemParameter (systemParameterCode, systemParameterValue) values ('MAX_LENGTH_PASSWORD', '20');

insert into SubOrganization (name, organization_organizationId) select 'Satu Utara', organizationId from Organization where organizationCode = 'CO1';
insert into SubOrganization (name, organization_organizationId) select 'Satu Selatan', organizationId from Organization where organizationCode = 'CO1';
insert into SubOrganization (name, organization_organizationId) select 'Dua Barat', organizationId from Organization where organizationCode = 'CO2';

insert into Unit (type, name) values ('MERCHANT', 'Toko Satu'), ('MERCHANT', 'Toko Dua');
insert into OrganizationUnit (organization_organizationId, unit_unitId)
	select o.organizationId, u.unitId from Organization o, Unit u where o.organizationCode = 'CO1' and u.name = 'Toko Satu';
insert into OrganizationUnit (organization_organizationId, unit_unitId)
	select o.organizationId, u.unitId from Organization o, Unit u where o.organizationCode = 'CO2' and u.name = 'Toko Dua';

-- A merchant user of CO1, and a CO2 admin locked after three failed sign-ins.
insert into users (loginId, name, description, type, status, email, effectiveDateFrom, password, enableMfaOtp, locked, retryCounter, organization_organizationId, unit_unitId, functionGroup_functionGroupId)
	select 'merchant1', 'Merchant Satu', 'Toko Satu cashier', 'MERCHANT', 'A', 'merchant1@example.com', DATE '2026-01-01', 'lf5PhKv6OMd0+LNQTPnHLA==:UIEW7mF/AfwNscuCpOsjfQAIYbI6VmUlxwhBuUnqOiI=', false, false, 0, o.organizationId, u.unitId, g.functionGroupId
	from Organization o, Unit u, FunctionGroup g where o.organizationCode = 'CO1' and u.name = 'Toko Satu' and g.functionGroupCode = 'CO_BUS_ADM';
insert into users (loginId, name, description, type, status, email, effectiveDateFrom, password, enableMfaOtp, locked, retryCounter, organization_organizationId, subOrg_subOrganizationId, functionGroup_functionGroupId)
	select 'coadmin2', 'CO Admin Dua', 'Bank Dua admin', 'CO_ADM', 'A', 'coadmin2@example.com', DATE '2026-01-01', 'lf5PhKv6OMd0+LNQTPnHLA==:UIEW7mF/AfwNscuCpOsjfQAIYbI6VmUlxwhBuUnqOiI=', false, true, 3, o.organizationId, s.subOrganizationId, g.functionGroupId
	from Organization o, SubOrganization s, FunctionGroup g where o.organizationCode = 'CO2' and s.name = 'Dua Barat' and g.functionGroupCode = 'CO_ADM';

-- Banks, bank FAQs, promo banners

-- E-mail templates, SMS contents, white list

-- Organization events, refund rules

-- Account rules and their values

-- Fee rate types

-- Cashback

-- Balance corrections
