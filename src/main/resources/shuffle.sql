-- Shuffle 数据库结构（PostgreSQL），以及首次运行所需的数据
CREATE TABLE sf_ruleSetInfo (
    name VARCHAR(64) NOT NULL PRIMARY KEY, cnname VARCHAR(200), descInfo VARCHAR(1000), forder VARCHAR(64),
    checkOut VARCHAR(64), levels VARCHAR(200), type VARCHAR(200), appsign VARCHAR(1000), publishext VARCHAR(500),
    sysid VARCHAR(64));
CREATE TABLE sf_ruleSetVersion (
    name VARCHAR(64) NOT NULL, version VARCHAR(32) NOT NULL, versionDesc VARCHAR(1000), pubInfo VARCHAR(20),
    PRIMARY KEY (name, version));
CREATE TABLE sf_appClassify (forder VARCHAR(64) NOT NULL PRIMARY KEY, cnname VARCHAR(200), descInfo VARCHAR(1000),
    sysid VARCHAR(64));
CREATE TABLE sf_constant (constant_id VARCHAR(64) NOT NULL PRIMARY KEY, constant_name VARCHAR(200),
    constant_type VARCHAR(20), constant_value VARCHAR(2000), constant_desc VARCHAR(1000));
CREATE TABLE sf_var (var_id VARCHAR(64) NOT NULL PRIMARY KEY, var_name VARCHAR(200), var_type VARCHAR(20),
    var_value VARCHAR(2000), var_desc VARCHAR(1000));
CREATE TABLE sf_trans (trans_id VARCHAR(64) NOT NULL PRIMARY KEY, trans_name VARCHAR(200),
    trans_permission VARCHAR(1000), trans_ext VARCHAR(1000), trans_desc VARCHAR(1000), sysid VARCHAR(64));
CREATE TABLE sf_transrule (trans_id VARCHAR(64) NOT NULL, rulesetid VARCHAR(64) NOT NULL, ruleid TEXT,
    PRIMARY KEY (trans_id, rulesetid));
CREATE TABLE sf_guideline (gl_id VARCHAR(64) NOT NULL PRIMARY KEY, gl_name VARCHAR(200));
CREATE TABLE sf_operation (OPERATION_ID VARCHAR(64) NOT NULL PRIMARY KEY, TRANS_TYPE VARCHAR(10), USER_ID VARCHAR(64),
    OPERATION_TIME VARCHAR(19), OPERATION_TYPE VARCHAR(10), OPERATION_CONTENT TEXT);
CREATE TABLE sf_appdeploy (deploy_id VARCHAR(64) NOT NULL PRIMARY KEY, sysid VARCHAR(64) NOT NULL, sysnm VARCHAR(200),
    type VARCHAR(1) NOT NULL, deploypath VARCHAR(500), ftpip VARCHAR(64), ftpport VARCHAR(10),
    ftpusr VARCHAR(64), ftppwd VARCHAR(128));
-- 用户、角色（权限名以“;”间隔）与岗位：GeneralUserManager、OrgFactory
CREATE TABLE sf_role (role_id VARCHAR(64) NOT NULL PRIMARY KEY, role_name VARCHAR(200), permissions VARCHAR(1000));
CREATE TABLE sf_group (group_id VARCHAR(64) NOT NULL PRIMARY KEY, group_name VARCHAR(200));
-- password: 口令的 SHA-256 摘要（十六进制）
CREATE TABLE sf_user (user_id VARCHAR(64) NOT NULL PRIMARY KEY, user_name VARCHAR(200), password VARCHAR(64),
    role_id VARCHAR(64), group_id VARCHAR(64));

INSERT INTO sf_role VALUES ('admin', '规则管理员',
    'open;edit;create;delete;move;history;retrieve;publish;createApp;deleteApp;createTrans;deleteTrans;createVariable;deleteVariable;saveVariable;import;rename');
INSERT INTO sf_group VALUES ('rules', '规则管理岗');
-- 用户 admin，口令 admin
INSERT INTO sf_user VALUES ('admin', '管理员', '8c6976e5b5410415bde908bd4dee15dfb167a9c873fc4bb8a81f6f2ab448a918', 'admin', 'rules');
INSERT INTO sf_appClassify (forder, cnname, descInfo) VALUES ('default', '默认分类', '默认的应用分类');
