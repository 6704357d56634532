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
insert into Function (functionCode, name) values
	('MENU_MGMT', 'Menu Management'),
	('FUNCTION_MGMT', 'Function Management'),
	('ROLE_MGMT', 'Role Management'),
	('USER_MGMT', 'User Management'),
	('SYSPARAM_MGMT', 'System Parameter Management');

insert into Menu (menuCode, menuName, url, function_functionId)
	select 'SETTINGS', 'System Settings', 'index.zul', functionId from Function where functionCode = 'SYSPARAM_MGMT';
insert into Menu (menuCode, menuName, url, menuParent_menuId, function_functionId)
	select 'MENU', 'Menus', 'index.zul?page=menuSearch', m.menuId, f.functionId from Menu m, Function f where m.menuCode = 'SETTINGS' and f.functionCode = 'MENU_MGMT';
insert into Menu (menuCode, menuName, url, menuParent_menuId, function_functionId)
	select 'FUNCTION', 'Functions', 'index.zul?page=functionSearch', m.menuId, f.functionId from Menu m, Function f where m.menuCode = 'SETTINGS' and f.functionCode = 'FUNCTION_MGMT';
insert into Menu (menuCode, menuName, url, menuParent_menuId, function_functionId)
	select 'ROLE', 'Roles', 'index.zul?page=roleSearch', m.menuId, f.functionId from Menu m, Function f where m.menuCode = 'SETTINGS' and f.functionCode = 'ROLE_MGMT';

-- The system admin's role holds every function above.
insert into FunctionGroup_Function (FunctionGroup_functionGroupId, functions_functionId)
	select g.functionGroupId, f.functionId from FunctionGroup g, Function f where g.functionGroupCode = 'SYS_ADM';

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
insert into BankFaq (header, content, bank_bankId)
	select 'How do I top up my VA?', 'Transfer to your VA number from any account of the bank.', b.bankId from Bank b where b.bankName = 'BSA';

-- E-mail templates, SMS contents, white list
insert into ContentType (authType, authCode, description) values
	('EMAIL', 'ACTIVATION', 'Account activation'),
	('EMAIL', 'RESET_PASSWORD', 'Reset password'),
	('EMAIL', 'TRX_NOTIF', 'Transaction notification'),
	('SMS', 'OTP', 'One-time password'),
	('SMS', 'TRX_NOTIF', 'Transaction notification');

-- Organization events, refund rules
insert into DestinationType (destinationTypeCode, destinationTypeName) values
	('MEMBER', 'Member VA'),
	('MERCHANT', 'Merchant VA');

-- Account rules and their values
insert into MasterRule (ruleCode, ruleName, description) values
	('MIN_AMOUNT', 'Minimum Amount', 'Smallest amount of one transaction'),
	('MAX_AMOUNT', 'Maximum Amount', 'Largest amount of one transaction'),
	('MAX_TRX', 'Maximum Transaction Total', 'Largest total of transactions a day'),
	('DENOM', 'Denomination', 'Amounts must be a multiple of this value'),
	('MAX_FREK_HARI', 'Maximum Daily Frequency', 'Most transactions a day'),
	('MAX_FREK_BULAN', 'Maximum Monthly Frequency', 'Most transactions a month'),
	('MAX_BAL', 'Maximum Balance', 'Largest balance of a VA'),
	('MAX_BAL_UPG', 'Maximum Balance Upgraded', 'Largest balance of an upgraded VA'),
	('FDS', 'Fraud Detection', 'Most transactions within the interval');
insert into OrganizationRule (masterRule_masterRuleId, transactionType_transTypeId, minimum, maximum, effectiveDateFrom, organizationId)
	select m.masterRuleId, null, 10000000, 2000000, DATE '2026-01-01', o.organizationId
	from MasterRule m, Organization o where m.ruleCode = 'MAX_BAL' and o.organizationCode = 'CO1';
insert into OrganizationRule (masterRule_masterRuleId, transactionType_transTypeId, minimum, maximum, effectiveDateFrom, organizationId)
	select m.masterRuleId, t.transTypeId, 10000, 10000, DATE '2026-01-01', o.organizationId
	from MasterRule m, TransactionType t, Organization o where m.ruleCode = 'MIN_AMOUNT' and t.transTypeCode = 'TRFVA' and o.organizationCode = 'CO1';

-- Fee rate types
insert into FeeRule (transTypeCode, feeName, feeRuleCode, currency, status, feeDescription, chargeTo, valueType, rate, maxRate, organizationId, bankId)
	select 'CSHWD', 'Cash withdrawal fee', 'VASYS100001', 'IDR', 'A', 'Fee of a cash withdrawal at a bank', 0, 'FIXED_RATE', 2500, 10000, o.organizationId, b.bankId
	from Organization o, Bank b where o.organizationCode = 'VASYS' and b.bankName = 'BSA';
insert into FeeRule (transTypeCode, feeName, feeRuleCode, currency, status, feeDescription, chargeTo, valueType, percentage, organizationId)
	select 'TRFVA', 'Transfer fee', 'VASYS100002', 'IDR', 'A', 'Fee of a transfer between VAs', 1, 'PERCENTAGE', 1.5, organizationId
	from Organization where organizationCode = 'VASYS';
insert into FeeRule (transTypeCode, feeName, feeRuleCode, currency, status, feeDescription, chargeTo, valueType, rate, organizationId)
	select 'BILL', 'Bill payment fee', 'CO1100001', 'IDR', 'A', 'Fee of a bill payment', 0, 'FIXED_RATE', 1000, organizationId
	from Organization where organizationCode = 'CO1';

-- Cashback
-- Co-brands; the main bank of each organization, whose BIN heads its cashback VA number; more merchants
-- (the units are seeded with the users).
insert into CoBrand (name) values ('Kartu Satu'), ('Kartu Dua');
insert into OrganizationBank (bin, mainBank, organization_organizationId)
	select case organizationCode when 'VASYS' then '88000' when 'CO1' then '88001' else '88002' end, true, organizationId from Organization;
insert into OrganizationUnit (organization_organizationId, unit_unitId)
	select o.organizationId, u.unitId from Organization o, Unit u
	where o.organizationCode = 'VASYS' and u.name in ('Toko Satu', 'Toko Dua') or o.organizationCode = 'CO1' and u.name = 'Toko Dua';
-- A CO business admin, who picks the co-brand, and a co-brand's admin, whose co-brand is taken.
insert into users (loginId, name, type, status, email, effectiveDateFrom, password, enableMfaOtp, locked, retryCounter, organization_organizationId, functionGroup_functionGroupId)
	select 'cobusadmin', 'CO Business Admin Satu', 'CO_ADM', 'A', 'cobusadmin@example.com', DATE '2026-01-01', 'lf5PhKv6OMd0+LNQTPnHLA==:UIEW7mF/AfwNscuCpOsjfQAIYbI6VmUlxwhBuUnqOiI=', false, false, 0, o.organizationId, g.functionGroupId
	from Organization o, FunctionGroup g where o.organizationCode = 'CO1' and g.functionGroupCode = 'CO_BUS_ADM';
insert into users (loginId, name, type, status, email, effectiveDateFrom, password, enableMfaOtp, locked, retryCounter, organization_organizationId, functionGroup_functionGroupId, coBrand_cobrandId)
	select 'cbadmin', 'Kartu Satu Admin', 'CO_ADM', 'A', 'cbadmin@example.com', DATE '2026-01-01', 'lf5PhKv6OMd0+LNQTPnHLA==:UIEW7mF/AfwNscuCpOsjfQAIYbI6VmUlxwhBuUnqOiI=', false, false, 0, o.organizationId, g.functionGroupId, b.cobrandId
	from Organization o, FunctionGroup g, CoBrand b where o.organizationCode = 'CO1' and g.functionGroupCode = 'CO_ADM' and b.name = 'Kartu Satu';

-- Balance corrections
-- Roles of the three steps: HELPDESK makes a request, KEPALA_PENGAWAS checks it, CO_FIN approves it.
insert into FunctionGroup (functionGroupCode, name) values
	('HELPDESK', 'Helpdesk'),
	('HELPDESK_APPROVAL', 'Helpdesk Approval'),
	('KEPALA_PENGAWAS', 'Head Supervisor'),
	('CO_FIN', 'CO Finance');
insert into users (loginId, name, type, status, email, effectiveDateFrom, password, enableMfaOtp, locked, retryCounter, organization_organizationId, functionGroup_functionGroupId)
	select u.loginId, u.name, 'CO_ADM', 'A', u.loginId || '@example.com', DATE '2026-01-01', 'lf5PhKv6OMd0+LNQTPnHLA==:UIEW7mF/AfwNscuCpOsjfQAIYbI6VmUlxwhBuUnqOiI=', false, false, 0, o.organizationId, g.functionGroupId
	from (values ('bcmaker', 'Maker Satu', 'HELPDESK'), ('bcchecker', 'Checker Satu', 'KEPALA_PENGAWAS'), ('bcfinance', 'Finance Satu', 'CO_FIN')) u(loginId, name, role),
	Organization o, FunctionGroup g where o.organizationCode = 'CO1' and g.functionGroupCode = u.role;
-- Members (the login id is the VA number) and their accounts with balances.
insert into Member (loginId, name, mobileNumber) values
	('8801000001', 'Ani Lestari', '081200000001'),
	('8801000002', 'Budi Santoso', '081200000002'),
	('8801000003', 'Citra Dewi', '081200000003'),
	('8802000001', 'Dedi Kurniawan', '081200000004');
insert into OrganizationMember (balanceSummary, lastUpdateDate, member_memberId, organization_organizationId)
	select b.balance, DATE '2026-01-01', m.memberId, o.organizationId
	from (values ('8801000001', 'CO1', 150000.00), ('8801000002', 'CO1', 25000.00), ('8801000003', 'CO1', 0.00), ('8802000001', 'CO2', 500000.00)) b(loginId, code, balance),
	Member m, Organization o where m.loginId = b.loginId and o.organizationCode = b.code;
