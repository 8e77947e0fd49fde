-- 规则表：每行一条规则，content 为完整的 drl（package rules.scene_{scene_id}; rule "rule_{id}"）
CREATE TABLE rule_info (
    id       VARCHAR(64) NOT NULL PRIMARY KEY,
    scene_id VARCHAR(64) NOT NULL,
    content  TEXT        NOT NULL
);
