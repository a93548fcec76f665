package com.garvorio.jdbc.page.dialect;

/**
 * PostgreSQL分页：与 MySqlPage 相同，limit {size} offset {start}
 */
public class PostgreSqlPage extends MySqlPage {
}
