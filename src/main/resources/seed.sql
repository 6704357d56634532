-- Seed data, run once the schema has been made from the entities.

insert into SystemParameter (systemParameterCode, systemParameterValue) values ('MAX_ROW_PER_PAGE', '10');

insert into users (loginId, type) values ('sysadmin', 'SYS_ADM');
