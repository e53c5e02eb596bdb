package org.antlr.v4.runtime;

import java.util.List;
import java.util.Map;

/**
 * Lives in ANTLR's runtime package so it can reach the rewriter's protected members and expose
 * them publicly.
 */
public class ConnectTokenStreamRewriter extends TokenStreamRewriter {
    public ConnectTokenStreamRewriter(TokenStream tokens) {
        super(tokens);
    }

    /**
     * Returns the rewriter's own map, so changes made through it alter the pending rewrites.
     */
    public Map<String, List<RewriteOperation>> getPrograms() {
        return this.programs;
    }

    public List<RewriteOperation> getProgram(String name) {
        return super.getProgram(name);
    }

    public Map<Integer, RewriteOperation> reduceToSingleOperationPerIndex(List<RewriteOperation> rewrites) {
        return super.reduceToSingleOperationPerIndex(rewrites);
    }

    public String catOpText(Object a, Object b) {
        return super.catOpText(a, b);
    }

    public <T extends RewriteOperation> List<? extends T> getKindOfOps(List<? extends RewriteOperation> rewrites, Class<T> kind, int before) {
        return super.getKindOfOps(rewrites, kind, before);
    }

    /**
     * Copies ops in order without removing them from the old program, and the target list must
     * already exist in programs. Each op takes its new place as its instruction index, which
     * getText uses to drop the ops that a later one covers.
     */
    public void moveOpsToProgram(String oldProgram, String newProgram) {
        for(RewriteOperation op : getProgram(oldProgram)) {
            op.instructionIndex = this.programs.get(newProgram).size();
            this.programs.get(newProgram).add(op);
        }
    }

    public void moveOpsToDefaultProgram(String oldProgram) {
        moveOpsToProgram(oldProgram, DEFAULT_PROGRAM_NAME);
    }

    public String getTextAllPrograms() {
        return "";
    }
}
