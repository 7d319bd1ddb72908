-- grant tables the document-rule scripts read (hiam_user_authority*: user grants, by role and menu, -1 for none)
CREATE TABLE hiam_role_auth_data (auth_data_id BIGINT PRIMARY KEY, tenant_id BIGINT, include_all_flag INT, role_id BIGINT,
    menu_id BIGINT, authority_type_code VARCHAR(30));
CREATE TABLE hiam_role_auth_data_line (auth_data_id BIGINT, data_id VARCHAR(60), queried_flag INT);
CREATE TABLE hiam_sec_grp_dcl (sec_grp_dcl_id BIGINT PRIMARY KEY, tenant_id BIGINT, sec_grp_id BIGINT, menu_id BIGINT,
    authority_type_code VARCHAR(30), include_all_flag INT);
CREATE TABLE hiam_sec_grp_dcl_line (sec_grp_dcl_id BIGINT, data_id VARCHAR(60), queried_flag INT);
CREATE TABLE hiam_user_authority (authority_id BIGINT PRIMARY KEY, tenant_id BIGINT, user_id BIGINT, role_id BIGINT,
    menu_id BIGINT, authority_type_code VARCHAR(30), include_all_flag INT);
CREATE TABLE hiam_user_authority_line (authority_id BIGINT, data_id VARCHAR(60), queried_flag INT);
