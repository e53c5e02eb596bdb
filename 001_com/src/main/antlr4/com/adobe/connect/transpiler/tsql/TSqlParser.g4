/*
 * Parser of the T-SQL the server sends to the database (select, insert, update, delete, calls,
 * and the few control statements around them), with the server's own extensions:
 * "x UNITS SECOND", "WITH RECURSIVE", PostgreSQL "::" casts, EXTRACT and ON CONFLICT DO NOTHING.
 * ConnectSQLVisitor rewrites the token stream on the rules and labels it visits.
 */
parser grammar TSqlParser;

options { tokenVocab = TSqlLexer; }

tsql_file
    : ';'* (sql_clause ';'*)* EOF
    ;

sql_clause
    : select_statement_standalone
    | insert_statement
    | update_statement
    | delete_statement
    | call_statement
    | execute_statement
    | if_statement
    | block_statement
    | declare_statement
    | set_statement
    | truncate_statement
    ;

block_statement
    : BEGIN ';'* (sql_clause ';'*)* END
    ;

if_statement
    : IF search_condition sql_clause (';'? ELSE sql_clause)?
    ;

declare_statement
    : DECLARE declare_local (',' declare_local)*
    ;

declare_local
    : LOCAL_ID AS? data_type ('=' expression)?
    ;

set_statement
    : SET LOCAL_ID '=' expression
    | SET id_ set_option_value+
    ;

set_option_value
    : id_ | ON | DECIMAL | STRING | '-' | '='
    ;

execute_statement
    : EXECUTE func_proc_name (execute_argument (',' execute_argument)*)?
    ;

execute_argument
    : (LOCAL_ID '=')? expression
    ;

// JDBC escape for a stored procedure call: {call name(?, ?)} or {? = call name(?)}
call_statement
    : '{' ((PARAM | LOCAL_ID) '=')? CALL func_proc_name ('(' expression_list? ')')? '}'
    ;

truncate_statement
    : TRUNCATE id_ full_table_name
    ;

// INSERT

insert_statement
    : with_expression? INSERT top_clause? INTO? full_table_name with_table_hints?
      ('(' insert_column_name_list ')')? insert_statement_value on_conflict?
    ;

insert_column_name_list
    : insert_column_id (',' insert_column_id)*
    ;

insert_column_id
    : id_
    ;

insert_statement_value
    : VALUES '(' expression_list ')' (',' '(' expression_list ')')*
    | select_statement
    | '(' select_statement ')'
    | execute_statement
    | DEFAULT VALUES
    ;

on_conflict
    : ON CONFLICT ('(' id_ (',' id_)* ')')? DO NOTHING
    ;

// UPDATE

update_statement
    : with_expression? UPDATE top_clause? full_table_name with_table_hints?
      SET update_elem (',' update_elem)*
      (FROM table_sources)?
      (WHERE search_condition)?
    ;

update_elem
    : LOCAL_ID '=' (full_column_name '=')? expression
    | full_column_name '=' expression
    ;

// DELETE

delete_statement
    : with_expression? DELETE top_clause? FROM? full_table_name with_table_hints?
      (FROM table_sources)?
      (WHERE search_condition)?
    ;

// SELECT

select_statement_standalone
    : with_expression? select_statement
    ;

with_expression
    : WITH common_table_expression (',' common_table_expression)*
    | with_expression_recursive
    ;

with_expression_recursive
    : WITH_RECURSIVE common_table_expression (',' common_table_expression)*
    ;

common_table_expression
    : id_ ('(' id_ (',' id_)* ')')? AS '(' select_statement ')'
    ;

select_statement
    : query_expression order_by_clause? for_clause? option_clause?
    ;

query_expression
    : query_term (union_operator query_term)*
    ;

query_term
    : query_specification
    | '(' select_statement ')'
    ;

union_operator
    : UNION ALL?
    | EXCEPT
    | INTERSECT
    ;

query_specification
    : SELECT (ALL | DISTINCT)? top_clause? select_list
      (INTO full_table_name)?
      (FROM table_sources)?
      (WHERE search_condition)?
      (GROUP BY expression_list)?
      (HAVING search_condition)?
    ;

top_clause
    : TOP (DECIMAL | PARAM | '(' expression ')')
    ;

order_by_clause
    : ORDER BY order_by_expression (',' order_by_expression)*
    ;

order_by_expression
    : expression (ASC | DESC)? (NULLS id_)?
    ;

for_clause
    : FOR UPDATE
    ;

option_clause
    : OPTION '(' query_option (',' query_option)* ')'
    ;

query_option
    : id_ (id_ | DECIMAL)*
    ;

select_list
    : select_list_elem (',' select_list_elem)*
    ;

select_list_elem
    : (id_ '.')* '*'
    | LOCAL_ID '=' expression
    | column_alias '=' expression
    | expression (AS? column_alias)?
    ;

column_alias
    : id_
    | STRING
    ;

table_sources
    : table_source (',' table_source)*
    ;

table_source
    : table_source_item_joined
    | '(' table_source_item_joined ')'
    ;

table_source_item_joined
    : table_source_item join_part*
    ;

table_source_item
    : full_table_name with_table_hints? as_table_alias? with_table_hints?
    | '(' select_statement ')' as_table_alias ('(' id_ (',' id_)* ')')?
    | function_call as_table_alias?
    | LOCAL_ID as_table_alias?
    ;

as_table_alias
    : AS? id_
    ;

with_table_hints
    : WITH '(' table_hint (','? table_hint)* ')'
    ;

table_hint
    : id_ ('(' expression_list ')')?
    ;

join_part
    : join_on
    | cross_join
    | apply_
    ;

join_on
    : (INNER | (LEFT | RIGHT | FULL) OUTER?)? JOIN table_source ON search_condition
    ;

cross_join
    : CROSS JOIN table_source_item
    ;

apply_
    : apply_style=(CROSS | OUTER) APPLY table_source
    ;

// Conditions

search_condition
    : NOT* (predicate | '(' search_condition ')')
    | search_condition AND search_condition
    | search_condition OR search_condition
    ;

predicate
    : EXISTS '(' select_statement ')'
    | expression comparison_operator expression
    | expression NOT? BETWEEN expression AND expression
    | expression NOT? IN '(' (select_statement | expression_list) ')'
    | expression NOT? LIKE expression (ESCAPE expression)?
    | expression IS NOT? NULL_
    ;

comparison_operator
    : '=' | NOT_EQUAL | '<' | '>' | '<=' | '>=' | '!<' | '!>'
    | '<' '=' | '>' '=' | '<' '>'
    ;

// Expressions

expression
    : primitive_expression                                             #primitive_expr
    | function_call over_clause?                                       #function_call_expression
    | case_expression                                                  #case_expr
    | full_column_name                                                 #column_ref_expression
    | LOCAL_ID                                                         #local_id_expression
    | PARAM UNITS_SECOND                                               #PARAMETRIZED_INCREMENT_UNITS_SECOND
    | DECIMAL UNITS_SECOND                                             #CONSTANT_INCREMENT_UNITS_SECOND
    | '(' DECIMAL ')' UNITS_SECOND                                     #CONSTANT_INCREMENT_UNITS_SECOND
    | '(' PARAM '/' DECIMAL ')' UNITS_SECOND                           #PARAMETRIZED_MILLISEC_INCREMENT_UNITS_SECOND
    | '(' DECIMAL '/' DECIMAL ')' UNITS_SECOND                         #CONSTANT_MILLISEC_INCREMENT_UNITS_SECOND
    | '(' DECIMAL '*' DECIMAL '*' DECIMAL '*' DECIMAL ')' UNITS_SECOND #WEEK_INCREMENT_UNITS_SECOND
    | '(' expression ')'                                               #bracket_expression
    | '(' select_statement ')'                                         #subquery_expression
    | expression '::' data_type                                        #pg_cast_expression
    | op=('-' | '+' | '~') expression                                  #unary_operator_expression
    | expression op=('*' | '/' | '%') expression                       #binary_operator_expression
    | expression op=('+' | '-' | '&' | '^' | '|' | '||') expression    #binary_operator_expression
    ;

primitive_expression
    : DEFAULT
    | NULL_
    | PARAM
    | STRING
    | DECIMAL
    | FLOAT
    | BINARY
    ;

case_expression
    : CASE expression switch_section+ (ELSE expression)? END
    | CASE switch_search_condition_section+ (ELSE expression)? END
    ;

switch_section
    : WHEN expression THEN expression
    ;

switch_search_condition_section
    : WHEN search_condition THEN expression
    ;

expression_list
    : expression (',' expression)*
    ;

over_clause
    : OVER '(' (PARTITION BY expression_list)? order_by_clause? ')'
    ;

// The labels name the calls the visitor rewrites. The two nested CAST forms come first, so that
// CAST(CAST(d - CURRENT_TIMESTAMP AS FLOAT)*24*60*60 AS INT) is taken as the idiom, not as a CAST.
function_call
    : CAST '(' CAST '(' expression AS data_type ')' '*' DECIMAL '*' DECIMAL AS data_type ')'                  #RECURSIVE_CAST_DATEDIFF_TO_MINS
    | CAST '(' CAST '(' expression AS data_type ')' '*' DECIMAL '*' DECIMAL '*' DECIMAL AS data_type ')'      #RECURSIVE_CAST_DATEDIFF_TO_SECS
    | CAST '(' expression AS data_type ')'                                                                    #CAST
    | CONVERT '(' data_type ',' expression (',' expression)? ')'                                              #CONVERT
    | DATEADD '(' ID ',' expression ',' expression ')'                                                        #DATEADD
    | DATEDIFF '(' ID ',' expression ',' expression ')'                                                       #DATEDIFF
    | DATEPART '(' datepart=id_ ',' date=expression ')'                                                       #DATEPART
    | GETDATE '(' ')'                                                                                         #GETDATE
    | GETUTCDATE '(' ')'                                                                                      #GETUTCDATE
    | CURRENT_TIMESTAMP                                                                                       #CURRENT_TIMESTAMP
    | ISNULL '(' left=expression ',' right=expression ')'                                                     #ISNULL
    | IIF '(' search_condition ',' expression ',' expression ')'                                              #IIF
    | EXTRACT '(' id_ FROM expression ')'                                                                     #EXTRACT
    | func_proc_name '(' (ALL | DISTINCT)? ('*' | expression_list)? ')'                                       #SCALAR_FUNCTION
    ;

func_proc_name
    : (id_ '.')* id_
    | LEFT
    | RIGHT
    ;

// Names

full_table_name
    : (id_ '.')* id_
    ;

full_column_name
    : (id_ '.')* column_name=id_
    ;

data_type
    : ext_type=id_ '(' DECIMAL (',' DECIMAL)? ')'
    | ext_type=id_ '(' id_ ')'
    | unscaled_type=id_ id_?
    ;

id_
    : ID
    | DQ_ID
    | BRACKET_ID
    | keyword
    ;

// Keywords that may also name a column, a table, an alias or an option
keyword
    : CALL
    | CONFLICT
    | DO
    | ESCAPE
    | EXTRACT
    | NOTHING
    | NULLS
    | OPTION
    | TRUNCATE
    ;
