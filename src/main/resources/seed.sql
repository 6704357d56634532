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

-- Banks, bank FAQs, promo banners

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

-- Fee rate types

-- Cashback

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
