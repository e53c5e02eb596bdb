package com.lanvadex.airspeed.search;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardTokenizer;

/**
 * Splits the text of indexed documents into words (Unicode word breaks) and lower-cases them,
 * keeping every word, so a search for any word of a slide or a recording finds it.
 */
public class DocumentAnalyzer extends Analyzer {

    /**
     * The same lower-casing at index and query time lets a search match regardless of case.
     */
    @Override
    protected TokenStreamComponents createComponents(String fieldName) {
        // No stop-word filter follows the tokenizer, so short common words stay searchable too.
        StandardTokenizer source = new StandardTokenizer();
        TokenStream result = new LowerCaseFilter(source);
        return new TokenStreamComponents(source, result);
    }

    /**
     * Wildcard and prefix terms are not split into words but are still lower-cased here, so they
     * match the lower-cased index.
     */
    @Override
    protected TokenStream normalize(String fieldName, TokenStream in) {
        return new LowerCaseFilter(in);
    }
}
