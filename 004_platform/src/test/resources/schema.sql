CREATE TABLE plt_doc_ticket (id BIGINT PRIMARY KEY, company_id VARCHAR(20), created_by BIGINT, tenant_id BIGINT);
