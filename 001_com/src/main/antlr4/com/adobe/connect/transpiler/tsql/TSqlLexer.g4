/*
 * Lexer of the T-SQL the server sends to the database, as ConnectSQLVisitor reads it: the whole
 * statement but for its string literals is upper-cased before lexing, so keywords are written in
 * upper case only.
 * Whitespace and comments go to the hidden channel and any other character becomes ANY_CHAR,
 * so the token stream rewriter gives back every character it was not told to change.
 */
lexer grammar TSqlLexer;

// The visitor looks these five tokens up by their TSqlParser names; the vocabulary file keeps
// their numbers (39, 188, 216, 715, 840), the other tokens are numbered after them.
options { tokenVocab = TSqlFixedTokens; }

// Tokens whose numbers are fixed
CURRENT_TIMESTAMP : 'CURRENT_TIMESTAMP';
WITH_RECURSIVE    : 'WITH RECURSIVE';
APPLY             : 'APPLY';
ISNULL            : 'ISNULL';
// The server's own pseudo-syntax for a number of seconds: "CURRENT_TIMESTAMP + ? UNITS SECOND".
UNITS_SECOND      : 'UNITS SECOND';

// Keywords
ALL        : 'ALL';
AND        : 'AND';
AS         : 'AS';
ASC        : 'ASC';
BEGIN      : 'BEGIN';
BETWEEN    : 'BETWEEN';
BY         : 'BY';
CALL       : 'CALL';
CASE       : 'CASE';
CAST       : 'CAST';
CONFLICT   : 'CONFLICT';
CONVERT    : 'CONVERT';
CROSS      : 'CROSS';
DATEADD    : 'DATEADD';
DATEDIFF   : 'DATEDIFF';
DATEPART   : 'DATEPART';
DECLARE    : 'DECLARE';
DEFAULT    : 'DEFAULT';
DELETE     : 'DELETE';
DESC       : 'DESC';
DISTINCT   : 'DISTINCT';
DO         : 'DO';
ELSE       : 'ELSE';
END        : 'END';
ESCAPE     : 'ESCAPE';
EXCEPT     : 'EXCEPT';
EXECUTE    : 'EXEC' 'UTE'?;
EXISTS     : 'EXISTS';
EXTRACT    : 'EXTRACT';
FOR        : 'FOR';
FROM       : 'FROM';
FULL       : 'FULL';
GETDATE    : 'GETDATE';
GETUTCDATE : 'GETUTCDATE';
GROUP      : 'GROUP';
HAVING     : 'HAVING';
IF         : 'IF';
IIF        : 'IIF';
IN         : 'IN';
INNER      : 'INNER';
INSERT     : 'INSERT';
INTERSECT  : 'INTERSECT';
INTO       : 'INTO';
IS         : 'IS';
JOIN       : 'JOIN';
LEFT       : 'LEFT';
LIKE       : 'LIKE';
NOT        : 'NOT';
NOTHING    : 'NOTHING';
NULL_      : 'NULL';
NULLS      : 'NULLS';
ON         : 'ON';
OPTION     : 'OPTION';
OR         : 'OR';
ORDER      : 'ORDER';
OUTER      : 'OUTER';
OVER       : 'OVER';
PARTITION  : 'PARTITION';
RIGHT      : 'RIGHT';
SELECT     : 'SELECT';
SET        : 'SET';
THEN       : 'THEN';
TOP        : 'TOP';
TRUNCATE   : 'TRUNCATE';
UNION      : 'UNION';
UPDATE     : 'UPDATE';
VALUES     : 'VALUES';
WHEN       : 'WHEN';
WHERE      : 'WHERE';
WITH       : 'WITH';

// Literals and names
STRING     : 'N'? '\'' ( ~'\'' | '\'\'' )* '\'';
BINARY     : '0X' HEX_DIGIT*;
FLOAT      : DEC_DIGIT+ '.' DEC_DIGIT* EXPONENT? | '.' DEC_DIGIT+ EXPONENT? | DEC_DIGIT+ EXPONENT;
DECIMAL    : DEC_DIGIT+;
LOCAL_ID   : '@' [@#$_\p{L}\p{N}]+;
ID         : [#_\p{L}] [#$@_\p{L}\p{N}]*;
DQ_ID      : '"' ( ~'"' | '""' )* '"';
BRACKET_ID : '[' ~']'* ']';

// Operators and punctuation
DOUBLE_COLON : '::';
COLON        : ':';
PARAM        : '?';
EQUAL        : '=';
NOT_EQUAL    : '<>' | '!=';
LESS_EQUAL   : '<=';
GREATER_EQUAL: '>=';
NOT_LESS     : '!<';
NOT_GREATER  : '!>';
LESS         : '<';
GREATER      : '>';
CONCAT       : '||';
PLUS         : '+';
MINUS        : '-';
STAR         : '*';
DIVIDE       : '/';
MODULE       : '%';
BIT_AND      : '&';
BIT_OR       : '|';
BIT_XOR      : '^';
BIT_NOT      : '~';
LR_BRACKET   : '(';
RR_BRACKET   : ')';
LC_BRACKET   : '{';
RC_BRACKET   : '}';
COMMA        : ',';
DOT          : '.';
SEMI         : ';';

// Kept in the stream (hidden), so the rewritten text keeps the original spacing and comments
SPACE         : [ \t\r\n\f\u00A0]+ -> channel(HIDDEN);
LINE_COMMENT  : '--' ~[\r\n]* -> channel(HIDDEN);
BLOCK_COMMENT : '/*' .*? '*/' -> channel(HIDDEN);

// Any other character passes through unchanged
ANY_CHAR : .;

fragment DEC_DIGIT : [0-9];
fragment HEX_DIGIT : [0-9A-F];
fragment EXPONENT  : 'E' [+-]? DEC_DIGIT+;
