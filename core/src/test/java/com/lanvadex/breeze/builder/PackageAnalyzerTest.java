package com.lanvadex.breeze.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** How the content build tells the kind of an uploaded folder. */
class PackageAnalyzerTest {

    @TempDir
    Path dir;

    /**
     * The parent folders are created first, so nested names such as "pres/data/main.swf" work.
     * Files are left empty because only their names are analysed.
     */
    private void touch(String name) throws Exception {
        File f = dir.resolve(name).toFile();
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[0]);
    }

    @Test
    void captivatePublishIsASwfWithItsPageButNotAWebSite() throws Exception {
        touch("Lesson.swf");
        // The page's extension is upper-case, and it still counts as the SWF's single HTML page.
        touch("Lesson.HTM");
        PackageAnalyzer analyzer = new PackageAnalyzer(dir.toFile());
        assertTrue(analyzer.isCaptivate());
        assertEquals("Lesson.swf", analyzer.getSWF());
        assertTrue(analyzer.singleHtml());

        // A second page named index.html makes the folder a web site. It is no longer Captivate
        // and no longer holds a single HTML page.
        touch("index.html");
        analyzer = new PackageAnalyzer(dir.toFile());
        assertFalse(analyzer.isCaptivate());
        assertEquals("index.html", analyzer.getIndex());
        assertFalse(analyzer.singleHtml());
    }

    @Test
    void airspeedPresentationIsFoundInASubFolder() throws Exception {
        touch("pres/data/main.swf");
        touch("pres/data/slides.xml");
        touch("pres/main.swf");
        PackageAnalyzer analyzer = new PackageAnalyzer(dir.toFile());
        assertTrue(analyzer.isAirspeed());
        assertEquals("pres/data/slides.xml", analyzer.getAirspeedPath("slides.xml"));
        assertFalse(analyzer.hasManifest());
    }

    @Test
    void manifestsAuthorwareAndArchivesAndNoFolder() throws Exception {
        // With both manifests present, the SCORM getter gives the IMS one.
        touch("breeze-manifest.xml");
        touch("IMSManifest.xml");
        touch("piece.aam");
        touch("start.htm");
        touch("piece.htm");
        touch("IndexStream.flv");
        PackageAnalyzer analyzer = new PackageAnalyzer(dir.toFile());
        assertTrue(analyzer.hasManifest());
        assertEquals("IMSManifest.xml", analyzer.getSCORMManifest());
        assertTrue(analyzer.isAuthorware());
        assertEquals("piece.htm", analyzer.getHtml());
        assertTrue(analyzer.isArchive());

        // A null folder gives an analyzer that answers false or null rather than failing.
        PackageAnalyzer none = new PackageAnalyzer(null);
        assertFalse(none.hasManifest());
        assertFalse(none.hasSCORMManifest());
        assertNull(none.getHtml());
        assertFalse(none.isAirspeed());
    }
}
