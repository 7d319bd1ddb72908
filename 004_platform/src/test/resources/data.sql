INSERT INTO plt_doc_ticket VALUES (1, 1, 7, 0), (2, 2, 8, 0), (3, 3, 7, 5), (4, NULL, 8, 0);
-- role 10: company 1 on menu 100, company 3 without a menu; role 11 and an unqueried line grant nothing to the user
INSERT INTO hiam_role_auth_data VALUES (1, 0, 0, 10, 100, 'PLT_COMPANY'), (2, 0, 0, 10, -1, 'PLT_COMPANY'),
    (3, 0, 0, 11, 100, 'PLT_COMPANY'), (4, 0, 0, 10, 100, 'PLT_COMPANY');
INSERT INTO hiam_role_auth_data_line VALUES (1, '1', 1), (2, '3', 1), (3, '2', 1), (4, '2', 0);
-- security group 20: company 2 on menu 100
INSERT INTO hiam_sec_grp_dcl VALUES (1, 0, 20, 100, 'PLT_COMPANY', 0);
INSERT INTO hiam_sec_grp_dcl_line VALUES (1, '2', 1);
-- user 7: company 3 under role 10 on menu 100, everything without role and menu; user 8 everything
INSERT INTO hiam_user_authority VALUES (1, 0, 7, 10, 100, 'PLT_COMPANY', 0), (2, 0, 7, -1, -1, 'PLT_COMPANY', 1),
    (3, 0, 8, -1, -1, 'PLT_COMPANY', 1);
INSERT INTO hiam_user_authority_line VALUES (1, '3', 1);
