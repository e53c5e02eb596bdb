package com.adobe.connect.transpiler;

import com.adobe.connect.transpiler.mappings.ConnectMssqlMappings;
import com.adobe.connect.transpiler.mappings.ConnectMssqlMssqlMappings;
import com.adobe.connect.transpiler.mappings.ConnectMssqlPostgresMappings;
import com.adobe.connect.transpiler.tsql.TSqlLexer;
import com.adobe.connect.transpiler.tsql.TSqlParser;
import com.adobe.connect.transpiler.tsql.TSqlParserBaseVisitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ConnectTokenStreamRewriter;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.TokenStreamRewriter;
import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConnectSQLVisitor<T> extends TSqlParserBaseVisitor<T> {

    private static final Logger logger = LogManager.getLogger(ConnectSQLVisitor.class);
    /**
     * Read once when the class loads; later changes to the log level do not affect these checks.
     */
    private static boolean m_debug = logger.isDebugEnabled();
    private CharStream input;
    private CommonTokenStream tokens;
    private TSqlLexer lexer;
    private TSqlParser parser;
    private ParseTree tree;
    private ConnectTokenStreamRewriter rewriter;
    private ConnectMssqlMappings mappings;
    private String dialect;
    
    /**
     * Stack of stop-token indexes of the enclosing SELECT and DELETE statements, innermost last.
     * TOP rewriting appends LIMIT after the top entry.
     */
    List<Integer> m_topIndex = new ArrayList<Integer>();    
    List<String> m_programs = new ArrayList<String>();
    /** The variables the statement declares, with their types; in PostgreSQL they read a CTE. */
    Map<String, String> m_variables = new HashMap<String, String>();

    public ConnectSQLVisitor(String sql, String sqlDialect) {

        // Pre-process given tSql code: upper-cased for the grammar, but each string literal keeps
        // the case it was written with, taken back from the original by its index (when
        // upper-casing kept the length, as it does for the characters the core writes).
        int[] upper = sql.toUpperCase().codePoints().toArray();
        int[] original = sql.codePoints().toArray();
        if (upper.length == original.length) {
            for (Token t : new TSqlLexer(CharStreams.fromString(new String(upper, 0, upper.length))).getAllTokens()) {
                int from = t.getStartIndex() + t.getText().indexOf('\'') + 1;
                if (t.getType() == TSqlLexer.STRING)
                    System.arraycopy(original, from, upper, from, t.getStopIndex() - from);
            }
        }
        input = CharStreams.fromString(new String(upper, 0, upper.length));
        // ANTLR4 TSQL file lexing
        lexer = new TSqlLexer(input);
        // ANTLR4 TSQL file parsing
        tokens = new CommonTokenStream(lexer);
        // Obtain the tree structure
        parser = new TSqlParser(tokens);
        tree = parser.tsql_file();

        // Verify if no errors in parsing the tSql file
        if (parser.getNumberOfSyntaxErrors() > 0 && m_debug) {
            logger.debug("No of errors in parsing sql: " + parser.getNumberOfSyntaxErrors());
        }
        logger.debug("Parse tree: " + tree.toStringTree(parser));

        //Rewriter instance for the tSql pgSQL conversion
        tokens.fill();
        rewriter = new ConnectTokenStreamRewriter(tokens);
        dialect = sqlDialect;
        // Only the exact string "postgresql" selects the PostgreSQL mappings; any other value gets
        // the MSSQL-to-MSSQL mappings. Later dialect checks compare ignoring case.
        switch (sqlDialect) {
            case "postgresql":
                mappings = new ConnectMssqlPostgresMappings();
                break;
            default:
                mappings = new ConnectMssqlMssqlMappings();
                break;
        }
    }

    public String convert() {
        // Convert and return the converted code
        this.visit(tree);

        if (m_programs.size() > 0) {
            applyAllPrograms("default");
        }

        // Programs still open after the walk are folded into the default program, from last to
        // first, so that the final text includes every named rewrite.
        return rewriter.getText();

    }

    @Override
    public T visitTsql_file(TSqlParser.Tsql_fileContext ctx) {
        // "DECLARE @v AS type; SET @v = ?; statement": a PostgreSQL statement keeps no variables,
        // so they become the columns of a CTE ahead of the statement, with their values in the
        // order they were set (so the parameters keep their order), and each @v reads its column.
        List<TSqlParser.Sql_clauseContext> clauses = ctx.sql_clause();
        Map<String, String> values = new LinkedHashMap<>();
        int first = 0;
        for (; dialect.equalsIgnoreCase("postgresql") && first < clauses.size() - 1; first++) {
            TSqlParser.Sql_clauseContext clause = clauses.get(first);
            TSqlParser.Set_statementContext set = clause.set_statement();
            if (clause.declare_statement() != null) {
                for (TSqlParser.Declare_localContext local : clause.declare_statement().declare_local()) {
                    m_variables.put(local.LOCAL_ID().getText(), mappings.getConvertedType(getFullText(local.data_type())));
                    values.put(local.LOCAL_ID().getText(), local.expression() == null ? "NULL" : getComplexSubtreeText(local.expression()));
                }
            } else if (set != null && set.LOCAL_ID() != null && m_variables.containsKey(set.LOCAL_ID().getText())) {
                values.remove(set.LOCAL_ID().getText());
                values.put(set.LOCAL_ID().getText(), getComplexSubtreeText(set.expression()));
            } else {
                break;
            }
        }
        if (first > 0) {
            Token start = clauses.get(first).getStart();
            rewriter.delete(tokens.get(0), tokens.get(start.getTokenIndex() - 1));
            StringBuilder cte = new StringBuilder(" VARIABLES AS (SELECT ");
            values.forEach((variable, value) -> cte.append("CAST(" + value + " AS " + m_variables.get(variable) + ") AS " + variable.substring(1) + ", "));
            cte.setLength(cte.length() - 2);
            if (start.getType() == TSqlLexer.WITH || start.getType() == TSqlLexer.WITH_RECURSIVE)
                rewriter.insertAfter(start, cte + "),");
            else
                rewriter.insertBefore(start, "WITH" + cte + ") ");
        }
        for (int i = first; i < clauses.size(); i++)
            visit(clauses.get(i));
        return defaultResult();
    }

    @Override
    public T visitTerminal(TerminalNode node) {
        // A variable of the statement's DECLARE reads its column of the VARIABLES CTE.
        if (node.getParent() instanceof TSqlParser.Local_id_expressionContext && m_variables.containsKey(node.getText())) {
            m_programs.add("LOCAL_ID");
            replaceByProgramName(node.getSymbol(), node.getSymbol(), "(SELECT " + node.getText().substring(1) + " FROM VARIABLES)");
        }
        return defaultResult();
    }

    @Override
    public T visitSelect_statement(TSqlParser.Select_statementContext ctx) {
    
        // Push this statement's end token before visiting the children so a nested TOP sees it.
        // Pop it afterwards so outer statements see their own end again.
        Token endToken = ctx.getStop();
        m_topIndex.add(endToken.getTokenIndex());

        T result = visitChildren(ctx);

        m_topIndex.remove(m_topIndex.size()-1);
        return result;
    }

    @Override
    public T visitDelete_statement(TSqlParser.Delete_statementContext ctx) {
    
        Token endToken = ctx.getStop();
        m_topIndex.add(endToken.getTokenIndex());

        // "DELETE t WHERE ..." takes a FROM in PostgreSQL.
        if (dialect.equalsIgnoreCase("postgresql") && ctx.FROM().isEmpty())
            rewriter.insertBefore(ctx.full_table_name().getStart(), "FROM ");
        // "DELETE alias FROM t alias JOIN ..." has no PostgreSQL form: the rows are picked by CTID
        // in a sub-select that keeps the FROM and WHERE as written.
        if (dialect.equalsIgnoreCase("postgresql") && ctx.table_sources() != null) {
            TSqlParser.Table_source_itemContext item = findTableSourceItem(ctx.table_sources(), getFullText(ctx.full_table_name()));
            if (item != null) {
                String prefix = (ctx.FROM().size() > 1) ? "" : "FROM ";
                rewriter.replace(ctx.full_table_name().getStart(), ctx.full_table_name().getStop(),
                        prefix + getFullText(item.full_table_name()) + " WHERE CTID IN (SELECT " + getFullText(ctx.full_table_name()) + ".CTID");
                rewriter.insertAfter(endToken, ")");
            }
        }

        T result = visitChildren(ctx);

        m_topIndex.remove(m_topIndex.size()-1);
        return result;
    }

    @Override
    public T visitUpdate_statement(TSqlParser.Update_statementContext ctx) {

        if (dialect.equalsIgnoreCase("postgresql")) {
            // PostgreSQL takes no table name before a SET column: "SET a.x = 1" becomes "SET x = 1".
            for (TSqlParser.Update_elemContext elem : ctx.update_elem()) {
                TSqlParser.Full_column_nameContext col = elem.full_column_name();
                if (col != null && col.id_().size() > 1) {
                    rewriter.delete(col.getStart(), tokens.get(col.column_name.getStart().getTokenIndex() - 1));
                }
            }
            // "UPDATE alias SET ... FROM t alias ..." updates the table, named UPDATED, where its CTID is
            // the alias's; the FROM stays, so the SET values read its tables.
            if (ctx.table_sources() != null) {
                TSqlParser.Table_source_itemContext item = findTableSourceItem(ctx.table_sources(), getFullText(ctx.full_table_name()));
                if (item != null) {
                    String link = "UPDATED.CTID = " + getFullText(ctx.full_table_name()) + ".CTID";
                    rewriter.replace(ctx.full_table_name().getStart(), ctx.full_table_name().getStop(), getFullText(item.full_table_name()) + " AS UPDATED");
                    if (ctx.WHERE() != null) {
                        rewriter.replace(ctx.WHERE().getSymbol(), "WHERE " + link + " AND (");
                        rewriter.insertAfter(ctx.getStop(), ")");
                    } else
                        rewriter.insertAfter(ctx.getStop(), " WHERE " + link);
                }
            }
        }
        return visitChildren(ctx);
    }

    @Override
    public T visitPrimitive_expression(TSqlParser.Primitive_expressionContext ctx) {

        // A single-child primitive is replaced whole through the mapping and not descended into.
        if (ctx.getChildCount() == 1) {
    
            Token startToken = ctx.getStart();
            Token endToken = ctx.getStop();
            String primitive = getFullText(ctx);
            // Literals keep their case (see the constructor): the mappings' case-sensitive list
            // now changes only a literal written in another case than the list's.
            String replacement = mappings.getCaseSensitivePrimitiveString(primitive);
            // An untyped NULL column is an INT in T-SQL; PostgreSQL makes it a TEXT when no UNION
            // or INSERT gives it a type, and no bigint compares with that.
            if (dialect.equalsIgnoreCase("postgresql") && ctx.NULL_() != null && isLoneSelectColumn(ctx.getParent()))
                replacement = "CAST(NULL AS INT)";
            // "WITH p AS (SELECT ? AS d UNION ALL SELECT DATEADD(MM, 1, d) FROM p ...)": the
            // parameter is a datetime, which PostgreSQL cannot tell from the first SELECT alone.
            if (dialect.equalsIgnoreCase("postgresql") && ctx.PARAM() != null && isRecursiveDate(ctx.getParent()))
                replacement = "CAST(? AS " + mappings.getConvertedType("DATETIME") + ")";
            // "?AND" or "0AND" as written: PostgreSQL needs a space after a parameter or a number.
            String next = tokens.get(endToken.getTokenIndex() + 1).getText();
            if (dialect.equalsIgnoreCase("postgresql") && Character.isLetter(next.charAt(0)))
                replacement = replacement + " ";
            // In a program of its own, so that a literal in a rewritten call keeps its case.
            m_programs.add("PRIMITIVE");
            replaceByProgramName(startToken, endToken, replacement);
            return defaultResult();

        } else {

            return visitChildren(ctx);

        }
    }

    @Override
    public T visitTop_clause(TSqlParser.Top_clauseContext ctx) {

        if (dialect.equalsIgnoreCase("postgresql")) {

            Token startToken = ctx.getStart();
            Token endToken = ctx.getStop();
            List<Token> nodes = tokens.getTokens(startToken.getTokenIndex(), endToken.getTokenIndex());
            int nTopIndex = 0;

            try {
                // The row count is taken from the clause's last token. TOP 10 becomes " LIMIT 10"
                // after the statement end.
                String topCount = (ctx.expression() != null) ? getFullText(ctx.expression()) : endToken.getText();
                String limitText = " LIMIT " + topCount;
                
                // With no enclosing SELECT or DELETE on the stack, the parent rule's last token is
                // used as the insertion point.
                if (m_topIndex.size() == 0) {
                    ParserRuleContext pctx = ctx.getParent();
                    Token stopToken = pctx.getStop();
                    nTopIndex = stopToken.getTokenIndex();
                } else {
                    nTopIndex = m_topIndex.get(m_topIndex.size() - 1);
                }
                
                // The removal and the LIMIT insertion are recorded in a program of their own. Both
                // calls to getProgramName must follow this add.
                m_programs.add("TOP_CLAUSE");
                
                rewriter.replace(getProgramName(), startToken, endToken, "");
                // A "?" count is bound first, so a CTE ahead of the statement (after its own CTEs)
                // reads it.
                ParserRuleContext statement = ctx.getParent();
                while (statement != null && !(statement instanceof TSqlParser.Delete_statementContext || statement instanceof TSqlParser.Select_statementContext))
                    statement = statement.getParent();
                if (topCount.equals("?") && statement != null) {
                    boolean ctes = statement.getParent() instanceof TSqlParser.Select_statement_standaloneContext
                            && ((TSqlParser.Select_statement_standaloneContext) statement.getParent()).with_expression() != null;
                    rewriter.insertBefore(getProgramName(), statement.getStart(), (ctes ? ", " : "WITH ") + "TOP_COUNT AS (SELECT CAST(? AS BIGINT) AS N) ");
                    topCount = "(SELECT N FROM TOP_COUNT)";
                    limitText = " LIMIT " + topCount;
                }
                // PostgreSQL has no DELETE ... LIMIT: the rows are picked by CTID in a sub-select
                // that takes the LIMIT.
                if (ctx.getParent() instanceof TSqlParser.Delete_statementContext) {
                    TSqlParser.Delete_statementContext dctx = (TSqlParser.Delete_statementContext) ctx.getParent();
                    rewriter.insertAfter(getProgramName(), dctx.full_table_name().getStop(),
                            " WHERE CTID IN (SELECT CTID FROM " + getFullText(dctx.full_table_name()));
                    limitText = " LIMIT " + topCount + ")";
                }
                rewriter.insertAfter(getProgramName(), nTopIndex, limitText);
            } catch (Exception ex) {
                logger.error(ex);
            }

        }

        return visitChildren(ctx);
    }

    @Override
    public T visitIf_statement(TSqlParser.If_statementContext ctx) {

        if (dialect.equalsIgnoreCase("postgresql")) {
            //"IF NOT EXISTS (SELECT 1 FROM ... ) BEGIN ... END;"
            try{
                // If the condition has no predicate, pred is null and the exception is caught and
                // logged. isNotExistsCondition returns false in that case instead.
                TSqlParser.Search_conditionContext search = ctx.search_condition();
                TSqlParser.PredicateContext pred = search.predicate();

                boolean isNotExists = false;
                boolean isNot = (search.NOT().size()>0);
                boolean isExists = (pred.EXISTS()!=null);
                isNotExists = isNot && isExists;
                if (isNotExists)
                    logger.info("IS NOT EXISTS SEARCH CONDITION, LOGIC NOT SUPPORTED?");
            }catch (Exception ex) {
                logger.error(ex);
            }

            
        }
        return visitChildren(ctx);
    }

    @Override
    public T visitSwitch_search_condition_section(TSqlParser.Switch_search_condition_sectionContext ctx) {
        if (dialect.equalsIgnoreCase("postgresql")) {
            //"CASE WHEN BEST_VALUE IS NULL THEN (CASE WHEN TOP_VALUE IS NULL ...)"
            try{
                TSqlParser.Search_conditionContext search = ctx.search_condition();
                boolean isNotExists = isNotExistsCondition(search);
                if (isNotExists)
                    logger.info("IS NOT EXISTS SEARCH CONDITION, LOGIC NOT SUPPORTED?");
            }catch (Exception ex) {
                logger.error(ex);
            }

            
        }
        return visitChildren(ctx);
    }
    
    
    
    @Override
    public T visitWith_expression_recursive(TSqlParser.With_expression_recursiveContext ctx) {
        Token t = ctx.WITH_RECURSIVE().getSymbol();
        rewriter.replace(t, mappings.getKeyword(ctx.getToken(TSqlParser.WITH_RECURSIVE, 0).getText()));
        return visitChildren(ctx);
    }

    @Override
    public T visitWith_table_hints(TSqlParser.With_table_hintsContext ctx) {

        Token startToken = ctx.getStart();
        Token endToken = ctx.getStop();
        List<Token> nodes = tokens.getTokens(startToken.getTokenIndex(), endToken.getTokenIndex());

        // The whole hint clause is tested as one upper-cased string. If unsupported, every token
        // in its range is blanked.
        String currentText = getFullText(ctx);
        boolean isSupported = mappings.isSupportedTableHint(
                currentText.toUpperCase());
        if (!isSupported)
            for (Token tok : nodes) {
                rewriter.replace(tok, "");
            }
        return visitChildren(ctx);
    }

    @Override
    public T visitApply_(TSqlParser.Apply_Context ctx) {
        if (dialect.equalsIgnoreCase("postgresql")) {

            Token applyStyleToken = ctx.apply_style;
            Token applyToken =  ctx.getToken(TSqlParser.APPLY, 0).getSymbol();
        
            // The style word and the APPLY token are joined, for example "CROSS APPLY", and mapped
            // as one keyword. The separate APPLY token is then blanked.
            String applyStyle = applyStyleToken.getText()+" "+applyToken.getText();
            rewriter.replace(applyStyleToken, mappings.getKeyword(applyStyle));
            rewriter.replace(applyToken, "");
        
        
            //table_source ->  table_source_item_Joined -> table_source_item_List
            TSqlParser.Table_source_item_joinedContext tableSourceItemJoined = ctx.table_source().table_source_item_joined();
            TSqlParser.Table_source_itemContext tableSourceItem = tableSourceItemJoined.table_source_item();
            Token endToken = tableSourceItem.getStop();
            // " ON TRUE " is appended after the last token of the joined item, so the mapped join
            // keyword gets a join condition.
            rewriter.replace(endToken,endToken.getText()+" ON TRUE ");
        }
        return visitChildren(ctx);
    }

    @Override
    public T visitRECURSIVE_CAST_DATEDIFF_TO_MINS(TSqlParser.RECURSIVE_CAST_DATEDIFF_TO_MINSContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitRECURSIVE_CAST_DATEDIFF_TO_SECS(TSqlParser.RECURSIVE_CAST_DATEDIFF_TO_SECSContext ctx) {
        if (dialect.equalsIgnoreCase("postgresql")) {
            Token startToken = ctx.getStart();
            Token endToken = ctx.getStop();
            String datediff =  getComplexSubtreeText(ctx.expression());

            String dataType1 = getFullText(ctx.data_type(0));
            String dataType2 = getFullText(ctx.data_type(1));
            String replacement = "";
            
            // Only the FLOAT-then-INT cast pair has a conversion. Other pairs log an error, and
            // the range is replaced with an empty string.
            if (dataType1.equalsIgnoreCase("FLOAT") && dataType2.equalsIgnoreCase("INT")) {
                replacement = "CAST(EXTRACT(EPOCH FROM " + datediff + ") AS INT)";
            }
            else{
                logger.error("conversion not available!!!");
            }
            rewriter.replace(startToken, endToken, replacement);
            return defaultResult();
        }
        return visitChildren(ctx);
    }
    
  
    /**************************************************************** 
     * Scalar Functions
    ****************************************************************/    
    
    @Override
    public T visitCAST(TSqlParser.CASTContext ctx) {
    
        if (m_debug)
            logger.debug("visitCAST");
        if (dialect.equalsIgnoreCase("postgresql")) {
            replaceSQLCast(ctx);
            return defaultResult();
        }
        return visitChildren(ctx);
    
    }  

    @Override
    public T visitCONVERT(TSqlParser.CONVERTContext ctx) {
    
        if (m_debug)
            logger.debug("visitCONVERT");
        if (dialect.equalsIgnoreCase("postgresql")) {
            replaceSQLConvert(ctx);
            return defaultResult();
        }
        return visitChildren(ctx);
    
    }  
    
    @Override
    public T visitDATEADD(TSqlParser.DATEADDContext ctx) {
    
        if (m_debug)
            logger.debug("visitDATEADD");
        if (dialect.equalsIgnoreCase("postgresql")) {
            replaceSQLDATEADD(ctx);
            return defaultResult();
        }
        return visitChildren(ctx);
    
    }  

    
    @Override
    public T visitDATEDIFF(TSqlParser.DATEDIFFContext ctx) {
    
        if (m_debug)
            logger.debug("visitDATEDIFF");
        if (dialect.equalsIgnoreCase("postgresql")) {
            replaceSQLDATEDIFF(ctx);
            return defaultResult();
        }
        return visitChildren(ctx);
    
    }  

   
    @Override
    public T visitDATEPART(TSqlParser.DATEPARTContext ctx) {
    
        if (m_debug)
            logger.debug("visitDATEPART");
        if (dialect.equalsIgnoreCase("postgresql")) {
            replaceSQLDATEPART(ctx);
            return defaultResult();
        }
        return visitChildren(ctx);
    
    }  
    
    @Override
    public T visitPARAMETRIZED_INCREMENT_UNITS_SECOND(TSqlParser.PARAMETRIZED_INCREMENT_UNITS_SECONDContext ctx) {
    
        if (m_debug)
            logger.debug("visitPARAMETRIZED_INCREMENT_UNITS_SECOND");
        if (dialect.equalsIgnoreCase("postgresql")){
            rewriteUnitsSecond(ctx);
        }
        return visitChildren(ctx);
    
    }  

    @Override
    public T visitCONSTANT_INCREMENT_UNITS_SECOND(TSqlParser.CONSTANT_INCREMENT_UNITS_SECONDContext ctx) {

        if (m_debug)
            logger.debug("visitCONSTANT_INCREMENT_UNITS_SECOND");
        if (dialect.equalsIgnoreCase("postgresql")){
            rewriteUnitsSecond(ctx);
        }
        return visitChildren(ctx);

    }  

    @Override
    public T visitPARAMETRIZED_MILLISEC_INCREMENT_UNITS_SECOND(TSqlParser.PARAMETRIZED_MILLISEC_INCREMENT_UNITS_SECONDContext ctx) {
    
        if (dialect.equalsIgnoreCase("postgresql")){
            rewriteUnitsSecond(ctx);
        }
        return visitChildren(ctx);
    
    }  

    @Override
    public T visitCONSTANT_MILLISEC_INCREMENT_UNITS_SECOND(TSqlParser.CONSTANT_MILLISEC_INCREMENT_UNITS_SECONDContext ctx) {
        if (dialect.equalsIgnoreCase("postgresql")){
            rewriteUnitsSecond(ctx);
        }
        return visitChildren(ctx);
    
    }       

    @Override
    public T visitWEEK_INCREMENT_UNITS_SECOND(TSqlParser.WEEK_INCREMENT_UNITS_SECONDContext ctx) {

        if (m_debug)
            logger.debug("visitWEEK_INCREMENT_UNITS_SECOND");
        if (dialect.equalsIgnoreCase("postgresql")){
            rewriteUnitsSecond(ctx);
        }
        return visitChildren(ctx);

    }  
    
    @Override
    public T visitGETDATE(TSqlParser.GETDATEContext ctx) {
        rewriteFullFunction(ctx);
        return defaultResult();
    }
    
    

    @Override
    public T visitGETUTCDATE(TSqlParser.GETUTCDATEContext ctx) {
    
        if (dialect.equalsIgnoreCase("postgresql")){
            rewriteFullFunction(ctx);
            return defaultResult();
        }
        return visitChildren(ctx);
    
    }  

    @Override
    public T visitCURRENT_TIMESTAMP(TSqlParser.CURRENT_TIMESTAMPContext ctx) {
        Token startToken = ctx.getStart();
        Token endToken = ctx.getStop();
        String replacement = mappings.getFunction(ctx.getToken(TSqlParser.CURRENT_TIMESTAMP, 0).getText());
        m_programs.add("CURRENT_TIMESTAMP");
        replaceByProgramName(startToken, endToken, replacement);
        return defaultResult();
    }

    @Override
    public T visitISNULL(TSqlParser.ISNULLContext ctx) {
        if (dialect.equalsIgnoreCase("postgresql")) {
            replaceISNULL(ctx);
            return defaultResult();
        }
        return visitChildren(ctx);
    }
    
    
    @Override
    public T visitSCALAR_FUNCTION(TSqlParser.SCALAR_FUNCTIONContext ctx) {
        // A function the target names, types or orders otherwise is rewritten whole by the
        // mappings. They are asked first with the arguments as written, so that a call they keep
        // is visited as usual.
        List<TSqlParser.ExpressionContext> exprs = (ctx.expression_list() == null) ? new ArrayList<>() : ctx.expression_list().expression();
        List<String> args = new ArrayList<>();
        exprs.forEach(e -> args.add(getFullText(e)));
        if (mappings.getConvertedFunctionCall(getFullText(ctx.func_proc_name()), args) == null)
            return visitChildren(ctx);
        args.clear();
        exprs.forEach(e -> args.add(getComplexSubtreeText(e)));
        m_programs.add("FUNCTION");
        replaceByProgramName(ctx.getStart(), ctx.getStop(), mappings.getConvertedFunctionCall(getFullText(ctx.func_proc_name()), args));
        return defaultResult();
    }

    @Override
    public T visitIIF(TSqlParser.IIFContext ctx) {
        if (dialect.equalsIgnoreCase("postgresql")) {
            String replacement = "CASE WHEN " + getComplexSubtreeText(ctx.search_condition()) + " THEN "
                    + getComplexSubtreeText(ctx.expression(0)) + " ELSE " + getComplexSubtreeText(ctx.expression(1)) + " END";
            m_programs.add("IIF");
            replaceByProgramName(ctx.getStart(), ctx.getStop(), replacement);
            return defaultResult();
        }
        return visitChildren(ctx);
    }

    @Override
    public T visitBinary_operator_expression(TSqlParser.Binary_operator_expressionContext ctx) {
        // "date - 1" or "date + ?" counts days in T-SQL; PostgreSQL adds an interval.
        if (dialect.equalsIgnoreCase("postgresql") && isDays(ctx)) {
            m_programs.add("DAYS");
            replaceByProgramName(ctx.expression(1).getStart(), ctx.expression(1).getStop(), getFullText(ctx.expression(1)) + " * interval '1 DAY'");
            visit(ctx.expression(0));
            return defaultResult();
        }
        // "date_end - date_begin" as a column is a datetime in T-SQL, 1900-01-01 plus the
        // difference; PostgreSQL gives an interval, which a row cannot carry as a date.
        if (dialect.equalsIgnoreCase("postgresql") && ctx.op.getText().equals("-") && isDate(ctx.expression(0))
                && isDate(ctx.expression(1)) && isSelectColumn(ctx)) {
            String replacement = "CAST('1900-01-01' AS " + mappings.getConvertedType("DATETIME") + ") + ("
                    + getComplexSubtreeText(ctx.expression(0)) + " - " + getComplexSubtreeText(ctx.expression(1)) + ")";
            m_programs.add("DATE_DIFFERENCE");
            replaceByProgramName(ctx.getStart(), ctx.getStop(), replacement);
            return defaultResult();
        }
        // The server's T-SQL sessions run with ANSI_WARNINGS OFF and ARITHABORT OFF, where a
        // division by zero is NULL; PostgreSQL refuses it. A number or a parameter is divided by
        // as it is.
        if (dialect.equalsIgnoreCase("postgresql") && ctx.op.getText().equals("/")
                && !ctx.expression(1).getText().matches("\\?|[0-9.]+")) {
            String left = getComplexSubtreeText(ctx.expression(0));
            String right = getComplexSubtreeText(ctx.expression(1));
            m_programs.add("DIVISION");
            replaceByProgramName(ctx.getStart(), ctx.getStop(), left + " / NULLIF(" + right + ", 0)");
            return defaultResult();
        }
        // "'x' + col" joins strings: the operator is mapped, in PostgreSQL to ||.
        if (ctx.op.getText().equals("+") && (isStringExpression(ctx.expression(0)) || isStringExpression(ctx.expression(1)))) {
            m_programs.add("CONCAT");
            replaceByProgramName(ctx.op, ctx.op, mappings.getKeyword(ctx.op.getText()));
        }
        return visitChildren(ctx);
    }

    @Override
    public T visitComparison_operator(TSqlParser.Comparison_operatorContext ctx) {
        // "< =" written with a space is one operator to PostgreSQL only without it.
        if (dialect.equalsIgnoreCase("postgresql") && ctx.getChildCount() == 2) {
            rewriter.replace(ctx.getStart(), ctx.getStop(), ctx.getText());
        }
        return visitChildren(ctx);
    }

    @Override
    public T visitSelect_list_elem(TSqlParser.Select_list_elemContext ctx) {
        // "SELECT alias = expr" becomes "SELECT expr AS alias".
        if (dialect.equalsIgnoreCase("postgresql") && ctx.column_alias() != null && ctx.EQUAL() != null) {
            rewriter.delete(ctx.getStart(), ctx.EQUAL().getSymbol());
            rewriter.insertAfter(ctx.expression().getStop(), " AS " + getFullText(ctx.column_alias()));
        }
        return visitChildren(ctx);
    }

    @Override
    public T visitColumn_alias(TSqlParser.Column_aliasContext ctx) {
        // A column alias written as a string, "AS 'COUNT'", is a quoted name in PostgreSQL; so is
        // an alias LIMIT or COUNT, as the columns that read it are quoted.
        if (dialect.equalsIgnoreCase("postgresql") && ctx.STRING() != null) {
            String alias = ctx.STRING().getText();
            rewriter.replace(ctx.getStart(), mappings.escapeKeyword(alias.substring(1, alias.length() - 1)));
        } else if (dialect.equalsIgnoreCase("postgresql") && mappings.isEscapable(ctx.getText())) {
            rewriter.replace(ctx.getStart(), mappings.escapeKeyword(ctx.getText()));
        }
        return visitChildren(ctx);
    }

    @Override
    public T visitWith_expression(TSqlParser.With_expressionContext ctx) {
        // A CTE that reads itself needs WITH RECURSIVE in PostgreSQL.
        if (dialect.equalsIgnoreCase("postgresql") && ctx.WITH() != null) {
            for (TSqlParser.Common_table_expressionContext cte : ctx.common_table_expression()) {
                String name = cte.id_(0).getText();
                Interval body = cte.select_statement().getSourceInterval();
                if (tokens.getTokens(body.a, body.b).stream().anyMatch(t -> t.getText().equals(name))) {
                    rewriter.replace(ctx.WITH().getSymbol(), "WITH RECURSIVE");
                    break;
                }
            }
        }
        return visitChildren(ctx);
    }

    @Override
    public T visitOption_clause(TSqlParser.Option_clauseContext ctx) {
        // Query hints such as OPTION (MAXRECURSION 0) have no PostgreSQL form.
        if (dialect.equalsIgnoreCase("postgresql")) {
            rewriter.replace(ctx.getStart(), ctx.getStop(), "");
        }
        return visitChildren(ctx);
    }

    @Override 
    public T visitFull_column_name(TSqlParser.Full_column_nameContext ctx) {
        
        TSqlParser.Id_Context colContext = ctx.column_name;
        
        String columnText =  colContext.getText();
        
        boolean isStringEscapable = mappings.isEscapable(columnText);
       
        if (isStringEscapable) {
            // Only single-token names are escaped; multi-token names are left as written.
            if(colContext.getSourceInterval().length()==1) {
                Token columnToken = colContext.getStart();
                // In a program of its own, so that a name in a rewritten call stays escaped.
                m_programs.add("ESCAPE");
                replaceByProgramName(columnToken, columnToken, mappings.escapeKeyword(columnText));
                 
            } else {
                if (m_debug)
                    logger.debug("NOT IMPLEMENTED");
            }
        }
        
        return visitChildren(ctx);
    }
    
    @Override 
    public T visitInsert_column_name_list(TSqlParser.Insert_column_name_listContext ctx) {
                
        List<TSqlParser.Insert_column_idContext> ListColContext = ctx.insert_column_id();
        
        for(int i = 0; i < ListColContext.size(); i++){
            TSqlParser.Insert_column_idContext colContext = ListColContext.get(i);        
            
            String columnText =  colContext.getText();
            
            boolean isStringEscapable = mappings.isEscapable(columnText);
           
            if (isStringEscapable) {
                if(colContext.getSourceInterval().length()==1) {
                    Token columnToken = colContext.getStart();
                    rewriter.replace(columnToken, mappings.escapeKeyword(columnText));                     
                } else {
                    if (m_debug)
                        logger.debug("NOT IMPLEMENTED");
                }
            }
        }
        
        return visitChildren(ctx);
    }      

    @Override     
    public T visitData_type(TSqlParser.Data_typeContext ctx) {
        Token startToken = ctx.getStart();
        Token endToken = ctx.getStop();

        String dataType = getFullText(ctx);
        String convertedType = mappings.getConvertedType(dataType);
        try {

            // A single-token type is replaced by its mapping directly. For a multi-token type, if
            // the whole text maps to something different the full range is replaced. Otherwise
            // only ext_type is mapped, and the result is written over the first token. In a program
            // of its own, so that a type in a rewritten call is converted too.
            m_programs.add("DATA_TYPE");
            if (ctx.getSourceInterval().length()==1) {
                //single token type
                replaceByProgramName(startToken, startToken, convertedType);
            } else {

                if (!convertedType.equals(dataType)) {
                    replaceByProgramName(startToken, endToken, convertedType);
                } else {
                    String exType = ctx.ext_type.getText();
                    convertedType = mappings.getConvertedType(exType);
                    replaceByProgramName(startToken, startToken, convertedType);
                }
            }
        } catch (Exception ex) {
            if (m_debug)
            logger.debug(ex);
        }
        return visitChildren(ctx);
    }

    // -----------------------------------------------------------------
    // method to force specific functions rewriting
    
    /*************************/
    private void replaceISNULL(TSqlParser.ISNULLContext ctx) {
            
        Token startToken = ctx.getStart();
        Token endToken = ctx.getStop();

        String function = mappings.getFunction(ctx.getToken(TSqlParser.ISNULL, 0).getText());

        String left = null;       
        TSqlParser.ExpressionContext leftContext = ctx.left;
        left = getComplexSubtreeText(leftContext);
        
        String right = null;       
        TSqlParser.ExpressionContext rightContext = ctx.right;
        right = getComplexSubtreeText(rightContext);
        // ISNULL takes the type of its first operand: a number replacing a NULL text value is
        // written as a literal of no type, which PostgreSQL takes as the first operand's type
        if (right.trim().matches("-?[0-9]+(\\.[0-9]+)?"))
            right = "'" + right.trim() + "'";

        // The result is the mapped function with the two converted operands, for example F(A, B).
        String replacement = function + "(" + left + ", " + right + ") ";
        m_programs.add("ISNULL");
        replaceByProgramName(startToken, endToken, replacement);

    }

    private void rewriteUnitsSecond(ParserRuleContext ctx){

        // Every token in the range whose text equals the indexed token's text is replaced, not
        // just the first occurrence.
        List<Token> nodes = tokens.getTokens(ctx.getStart().getTokenIndex(), ctx.getStop().getTokenIndex());
        nodes.forEach(token -> {
            if (token.getText().equals(ctx.getToken(TSqlParser.UNITS_SECOND, 0).getText())) {
                String replacement = mappings.getFunction(ctx.getToken(TSqlParser.UNITS_SECOND, 0).getText());
                rewriter.replace(token.getTokenIndex(), replacement);
            }
        });
    }

    /**
     * The mapping is keyed by the full text of the call. The replacement goes into a program of its
     * own, so that a call nested in another rewritten call is kept. A mapping that is a sum,
     * "CURRENT_DATE + CURRENT_TIME", is bracketed, so that the date arithmetic around the call
     * (DATEADD, "date - GETDATE()") takes it as one operand.
     */
    private void rewriteFullFunction(ParserRuleContext ctx){
        Token startToken = ctx.getStart();
        Token endToken = ctx.getStop();
        String function = mappings.getFunction(ctx.getText());
        m_programs.add("FULL_FUNCTION");
        replaceByProgramName(startToken, endToken, function.contains(" + ") ? "(" + function + ")" : function);
    }
    
    private void replaceSQLDATEADD(TSqlParser.DATEADDContext ctx) {
        Token startToken = ctx.getStart();
        Token endToken = ctx.getStop();
        
        List<TSqlParser.ExpressionContext> listExCtx = ctx.expression();
        
        String unit = ctx.ID().getText();
         
        TSqlParser.ExpressionContext incrementExp = listExCtx.get(0);
        String increment = getComplexSubtreeText(incrementExp);
        
        TSqlParser.ExpressionContext dateExp = listExCtx.get(1);
        String date = getComplexSubtreeText(dateExp);
        date = mappings.getFunction(date);
        // A date written as a string, DATEADD(MILLISECOND, x, '1900-1-1'), or given as a parameter
        // is a datetime in T-SQL.
        if (isStringExpression(dateExp) || date.equals("?"))
            date = "CAST(" + date + " AS " + mappings.getConvertedType("DATETIME") + ")";
        date = numberAsDate(date);
        
        unit = mappings.getConvertedDateUnit(unit);
        
        // Example: DATEADD(DAY, 3, X) becomes "(3 * interval '1 <unit>') + X", with the unit
        // converted by the mappings; the increment stays first, so parameters keep their order.
        String replacement =  "(" + increment + 
                " * interval '1 " + unit + "') + " + date;

        
        m_programs.add("DATEADD");
        replaceByProgramName(startToken, endToken, replacement);
      
    }  
    
    /** A number given as a date, DATEDIFF(MONTH, 0, d), is a datetime in T-SQL: that many days after 1900-01-01. */
    private String numberAsDate(String date) {
        return date.matches("\\d+") ? "(CAST('1900-01-01' AS " + mappings.getConvertedType("DATETIME") + ") + " + date + " * interval '1 DAY')" : date;
    }

    private void replaceSQLDATEDIFF(TSqlParser.DATEDIFFContext ctx) {
        Token startToken = ctx.getStart();
        Token endToken = ctx.getStop();

        List<TSqlParser.ExpressionContext> listExCtx = ctx.expression();
        
        String unit = ctx.ID().getText();
         
        TSqlParser.ExpressionContext date1Exp = listExCtx.get(0);
        String date1 = getComplexSubtreeText(date1Exp);        
        
        TSqlParser.ExpressionContext date2Exp =  listExCtx.get(1);
        String date2 = getComplexSubtreeText(date2Exp);
        // A parameter is a datetime in T-SQL.
        date1 = date1.equals("?") ? "CAST(? AS " + mappings.getConvertedType("DATETIME") + ")" : date1;
        date2 = date2.equals("?") ? "CAST(? AS " + mappings.getConvertedType("DATETIME") + ")" : date2;
        date1 = numberAsDate(date1);
        date2 = numberAsDate(date2);

        // The dates are passed in their source order, so that their parameters keep it.
        String replacement = mappings.getConvertedDateDiff(unit, date1, date2);

        m_programs.add("DATEDIFF");
        replaceByProgramName(startToken, endToken, replacement);

    }      

    private void replaceSQLDATEPART(TSqlParser.DATEPARTContext ctx) {
        Token startToken = ctx.getStart();
        Token endToken = ctx.getStop();

        String unit = ctx.datepart.getText();
        TSqlParser.ExpressionContext dateExp = ctx.date;
        String date = null;
        Boolean isComplex = Boolean.FALSE;
        // Only multi-token dates can carry nested rewrites. A single token is read straight from
        // the source.
        if(dateExp.getSourceInterval().length()>1) {
            Pair<String,Boolean> dateText = visitComplexSubtree(dateExp);
            isComplex = dateText.getRight();
            date = dateText.getLeft();
        } else {
            date = getFullText(dateExp);
        }
        
        //fix local timestamp - placed all the time???
        if (!isComplex && !mappings.isDateField(date)){
            if (mappings.isTimeValue(date))
                date = date +"::TIME";
            else
                date = date +"::TIMESTAMP";
        }
        date = mappings.getFunction(date);
        
        String replacement = mappings.makeDatePart(unit, date);
        
        m_programs.add("DATEPART");
        replaceByProgramName(startToken, endToken, replacement);

    }      
 
   public void replaceSQLCast(TSqlParser.CASTContext ctx) {
        
        TSqlParser.ExpressionContext exCtx = ctx.expression();

        String expr = getComplexSubtreeText(exCtx);
        TSqlParser.Data_typeContext dCtx = ctx.data_type();
        String targetType = mappings.getConvertedType(getComplexSubtreeText(dCtx));

        String replacement = "";
        // Only date fields are rewritten. For INT, epoch seconds are divided into days, for
        // example 172800/3600/24 = 2. For FLOAT too, as T-SQL gives days: 43200 seconds give 0.5.
        // Any other type stays a CAST.
        if (mappings.isDateField(expr) && !(exCtx instanceof TSqlParser.Subquery_expressionContext)) {
            switch (targetType) {
                case "INT":
                    replacement = "CAST(EXTRACT(EPOCH FROM " + expr + ")/3600/24 AS INT)";
                    break;
                case "FLOAT":
                    replacement = "EXTRACT(EPOCH FROM " + expr + ")/3600/24";
                    break;
                default:
                    replacement = "CAST(" + expr + " AS " + targetType + ")";
                    break;
            }
        }
        // An empty replacement means the original CAST text is kept and its children are visited.
        if (!replacement.equals("")) {

            Token startToken = ctx.getStart();
            Token endToken = ctx.getStop();

            m_programs.add("CAST");
            replaceByProgramName(startToken, endToken, replacement);

        } else {

            visitChildren(ctx);
        }

    }

    public void replaceSQLConvert(TSqlParser.CONVERTContext ctx) {

        String format = "";
        TSqlParser.Data_typeContext dCtx = ctx.data_type();
        
        String targetType = mappings.getConvertedType(getFullText(dCtx));
        List<TSqlParser.ExpressionContext> listExCtx = ctx.expression();
        TSqlParser.ExpressionContext expression = listExCtx.get(0);
        String targetExpression = getComplexSubtreeText(expression);

        String replacement;
        // One argument becomes a CAST. Two arguments become to_char with a format chosen from the
        // style. With more arguments the replacement stays empty and the original text is kept.
        switch (listExCtx.size()) {
            case 1:
                // A time of day kept as text (see timeValues) becomes a TIME: PostgreSQL reads no
                // timestamp from "01:02:03".
                if (targetType.equals("TIMESTAMP") && mappings.isTimeValue(targetExpression))
                    targetType = "TIME";
                replacement = "CAST(" + targetExpression + " AS " + targetType + ")";
                break;
            case 2:
                // the styles below format a datetime, which a parameter is then
                if (targetExpression.equals("?"))
                    targetExpression = "CAST(? AS " + mappings.getConvertedType("DATETIME") + ")";
                TSqlParser.ExpressionContext styleExp = listExCtx.get(1);
                String style = getComplexSubtreeText(styleExp);
                // The style is compared as written in the source, so "101" matches and " 101" does
                // not. A format is only chosen when the target type contains VARCHAR.
                if (targetType.indexOf("VARCHAR") != -1) {
                    switch (style) {
                        case "1":
                            format = "'mm/dd/yy'";
                            break;
                        case "101":
                            format = "'mm/dd/yyyy'";
                            break;
                        case "5":
                            format = "'dd-mm-yy'";
                            break;
                        case "105":
                            format = "'dd-mm-yyyy'";
                            break;
                        case "7":
                            format = "'Mon dd, yy'";
                            break;
                        case "107":
                            format = "'Mon dd, yyyy'";
                            break;
                        case "8":
                        case "108":
                            format = "'hh24:mi:ss'";
                            break;
                        case "126":
                            format = "'YYYY-MM-DD HH24:MI:SS.FF3'";
                            break;
                        default:
                            break;
                    }
                }
                replacement = "to_char(" + targetExpression + ", " + format + ")";
                break;
            default:
                replacement = "";
                break;
        }

        if (!replacement.equals("")) {

            Token startToken = ctx.getStart();
            Token endToken = ctx.getStop();

            m_programs.add("CONVERT");
            replaceByProgramName(startToken, endToken, replacement);
        } else {

            visitChildren(ctx);
        }

    }    
    
    private String getComplexSubtreeText(ParserRuleContext ctx) {
        return visitComplexSubtree(ctx).getLeft();
    }
     
    /**
     * Rewrites made while visiting the children of ctx go into named programs appended to
     * m_programs. If any were added, they are merged into the first new one and read back over
     * ctx's interval, so the result already contains the nested conversions; isComplex reports
     * this. If none were added, the raw source text is returned. Because this visits the children
     * itself, callers that use it return defaultResult() so the subtree is not visited a second
     * time.
     */
    private Pair<String,Boolean> visitComplexSubtree(ParserRuleContext ctx) {

        int startPrograms = m_programs.size();
        // An expression is visited itself too, so that its own rewrite ("+", a variable) is kept.
        if (ctx instanceof TSqlParser.ExpressionContext)
            visit(ctx);
        else
            visitChildren(ctx);
        int endPrograms = m_programs.size();
        String expr = "";
        Boolean isComplex;
        if (endPrograms>startPrograms) {

            int fromIndex = startPrograms;
            int toIndex = endPrograms - 1;
            expr = getFullTextFromSubtrees(ctx, fromIndex, toIndex);
            isComplex = Boolean.TRUE;
        } else {
            expr = getFullText(ctx);
            isComplex = Boolean.FALSE;

        }
        return Pair.of(expr,isComplex);
    }    

    /**
     * With no programs recorded the edit goes to the default program. Otherwise it goes to the
     * program just added by the caller.
     */
    private void replaceByProgramName (Token startToken, Token endToken, String replacement){
        if (m_programs.size()>0)
            rewriter.replace(getProgramName(), startToken, endToken, replacement);
        else
            rewriter.replace(startToken, endToken, replacement);
    }

        /**
         * The name comes from the last entry and its position, for example "DATEADD_2". It must be
         * called right after m_programs.add, before anything else is appended, or the ops land in
         * another program.
         */
        private String getProgramName (){
        int nIndex = m_programs.size()-1;

        String programName = m_programs.get(nIndex)+"_"+nIndex;    //name of a program different from default
        return programName;
    }
    
    /**
     * Walks from the highest index down so that removing an entry from m_programs does not shift
     * the indices still to be processed. Each name is rebuilt as "NAME_index", so it must match
     * what getProgramName produced when that entry was the last one.
     */
    private void applyPrograms (String targetProgram, int from, int to){
        Map<String, List<TokenStreamRewriter.RewriteOperation>> programs = rewriter.getPrograms();
        for (int nIndex=to; nIndex>=from; nIndex--) {    
            String programName = m_programs.get(nIndex)+"_"+nIndex;    //name of a program different from default
            if (programs.containsKey(programName)) {
                rewriter.moveOpsToProgram(programName,targetProgram);
                rewriter.deleteProgram(programName);
                m_programs.remove(nIndex);
            }
        }      
    }

    private void applyAllPrograms (String targetProgram){
        int fromIndex = 0;
        int toIndex = m_programs.size()-1;
        applyPrograms(targetProgram, fromIndex, toIndex);
    }

    /**
     * Ops from the later programs in the range are moved into the program at fromIndex. Its text
     * over ctx is then read, and that program is dropped and its entry removed. For example, with
     * entries 3..5 added under ctx, 5 and 4 are moved into 3, and 3 yields the text.
     */
    private String getFullTextFromSubtrees(ParserRuleContext ctx, int fromIndex, int toIndex) {
        
        String targetProgram = m_programs.get(fromIndex) + "_" + fromIndex;
        if (toIndex>fromIndex){
            applyPrograms(targetProgram, fromIndex+1, toIndex);
        }        
        String fullText = rewriter.getText(targetProgram, ctx.getSourceInterval());
        rewriter.deleteProgram(targetProgram);
        m_programs.remove(fromIndex);
        return fullText;
         
    }

    /**
     * Reads the raw characters of ctx from the input (upper-cased but for string literals),
     * keeping the original spacing. Pending rewrites are ignored.
     */
    private String getFullText(ParserRuleContext ctx) {
        int startIndex = ctx.start.getStartIndex();
        int stopIndex = ctx.stop.getStopIndex();
        Interval interval = new Interval(startIndex, stopIndex);
        return input.getText(interval);
    }

    /**
     * The table source named by alias, or by table name when it has no alias, in the given FROM
     * list; null when there is none.
     */
    private TSqlParser.Table_source_itemContext findTableSourceItem(ParseTree tree, String name) {
        if (tree instanceof TSqlParser.Select_statementContext)
            return null;
        if (tree instanceof TSqlParser.Table_source_itemContext) {
            TSqlParser.Table_source_itemContext item = (TSqlParser.Table_source_itemContext) tree;
            if (item.full_table_name() != null && (item.as_table_alias() != null
                    ? getFullText(item.as_table_alias().id_()) : getFullText(item.full_table_name())).equals(name))
                return item;
        }
        for (int i = 0; i < tree.getChildCount(); i++) {
            TSqlParser.Table_source_itemContext item = findTableSourceItem(tree.getChild(i), name);
            if (item != null)
                return item;
        }
        return null;
    }

    /**
     * A string literal, a CAST or CONVERT to a character type, a string function, ISNULL of a
     * string, a "||", a known character column (mappings' stringFields), or a "+" of any of these.
     */
    private boolean isStringExpression(TSqlParser.ExpressionContext ex) {
        if (ex instanceof TSqlParser.Column_ref_expressionContext)
            return mappings.isStringField(getFullText(ex));
        if (ex instanceof TSqlParser.Primitive_exprContext)
            return ((TSqlParser.Primitive_exprContext) ex).primitive_expression().STRING() != null;
        if (ex instanceof TSqlParser.Bracket_expressionContext)
            return isStringExpression(((TSqlParser.Bracket_expressionContext) ex).expression());
        if (ex instanceof TSqlParser.Binary_operator_expressionContext) {
            TSqlParser.Binary_operator_expressionContext bin = (TSqlParser.Binary_operator_expressionContext) ex;
            return bin.op.getText().equals("||")
                    || bin.op.getText().equals("+") && (isStringExpression(bin.expression(0)) || isStringExpression(bin.expression(1)));
        }
        if (ex instanceof TSqlParser.Function_call_expressionContext) {
            TSqlParser.Function_callContext f = ((TSqlParser.Function_call_expressionContext) ex).function_call();
            if (f instanceof TSqlParser.CASTContext)
                return getFullText(((TSqlParser.CASTContext) f).data_type()).matches(".*(CHAR|TEXT).*");
            if (f instanceof TSqlParser.CONVERTContext)
                return getFullText(((TSqlParser.CONVERTContext) f).data_type()).matches(".*(CHAR|TEXT).*");
            if (f instanceof TSqlParser.SCALAR_FUNCTIONContext)
                return getFullText(((TSqlParser.SCALAR_FUNCTIONContext) f).func_proc_name()).matches("CONCAT|LEFT|RIGHT|SUBSTRING|LOWER|UPPER|LTRIM|RTRIM|REPLACE");
            if (f instanceof TSqlParser.ISNULLContext)
                return isStringExpression(((TSqlParser.ISNULLContext) f).left) || isStringExpression(((TSqlParser.ISNULLContext) f).right);
        }
        return false;
    }

    /**
     * A column of a SELECT list that is no UNION's part and no INSERT's source.
     */
    private boolean isLoneSelectColumn(ParserRuleContext column) {
        if (!(column.getParent() instanceof TSqlParser.Select_list_elemContext))
            return false;
        ParserRuleContext query = column.getParent().getParent().getParent().getParent().getParent();
        return ((TSqlParser.Query_expressionContext) query).query_term().size() == 1
                && !(query.getParent().getParent() instanceof TSqlParser.Insert_statement_valueContext);
    }

    /**
     * A column of a CTE's SELECT list that the CTE gives to DATEADD as its date.
     */
    private boolean isRecursiveDate(ParserRuleContext column) {
        ParserRuleContext cte = column;
        while (cte != null && !(cte instanceof TSqlParser.Common_table_expressionContext))
            cte = cte.getParent();
        if (cte == null || !(column.getParent() instanceof TSqlParser.Select_list_elemContext)
                || ((TSqlParser.Select_list_elemContext) column.getParent()).column_alias() == null)
            return false;
        String alias = getFullText(((TSqlParser.Select_list_elemContext) column.getParent()).column_alias());
        return getFullText(cte).matches("(?s).*DATEADD\\s*\\([^,]*,[^,]*,\\s*" + Pattern.quote(alias) + "\\s*\\).*");
    }

    /**
     * A number or a parameter added to or taken from a date column, the current time, or another
     * such sum.
     */
    private boolean isDays(TSqlParser.Binary_operator_expressionContext ctx) {
        TSqlParser.ExpressionContext date = ctx.expression(0);
        return ctx.op.getText().matches("[-+]") && getFullText(ctx.expression(1)).matches("\\?|[0-9.]+")
                && (date instanceof TSqlParser.Binary_operator_expressionContext ? isDays((TSqlParser.Binary_operator_expressionContext) date) : isDate(date));
    }

    /**
     * A date column or the current time.
     */
    private boolean isDate(TSqlParser.ExpressionContext date) {
        return getFullText(date).matches("CURRENT_TIMESTAMP|GET(UTC)?DATE\\(\\)")
                || date instanceof TSqlParser.Column_ref_expressionContext && mappings.isDateField(getFullText(date));
    }

    /**
     * An expression that is, in brackets or not, a column of a SELECT list.
     */
    private boolean isSelectColumn(ParserRuleContext expression) {
        while (expression.getParent() instanceof TSqlParser.Bracket_expressionContext)
            expression = expression.getParent();
        return expression.getParent() instanceof TSqlParser.Select_list_elemContext;
    }

    private boolean isNotExistsCondition(TSqlParser.Search_conditionContext search) {

        boolean isNotExists = false;

        TSqlParser.PredicateContext pred = search.predicate();
        // A condition without a predicate is never treated as NOT EXISTS.
        if (pred == null)
            return false;

        boolean isNot = (search.NOT().size()>0);
        boolean isExists = (pred.EXISTS()!=null);
        isNotExists = isNot && isExists;
        if (m_debug)
            logger.debug("isNotExists = " + isNotExists);
        return isNotExists;
    }

}
