package com.lanvadex.airspeed.search;

import static com.lanvadex.airspeed.main.TestServer.find;
import static com.lanvadex.breeze.meeting.MeetingManagerTest.peer;
import static com.lanvadex.breeze.sco.ScoManagerTest.OK;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.main.Licensed;
import com.lanvadex.airspeed.main.TestServer;
import com.lanvadex.airspeed.search.migration.BreezeIndexDumper;
import com.lanvadex.breeze.sco.DataManagerTest;
import com.lanvadex.breeze.sco.ScoManagerTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The account's search index: the document-metadata.xml of a metadata asset (as the document and
 * recording converters write it) indexed when this host installs the asset, read back by
 * BreezeIndexDumper's command, deindexed when the asset goes; an old index migrated.
 */
class SearchIndexTest {
    /**
     * Expected results are compared through content(), so the XML layout and whitespace do not
     * matter.
     */
    static final String PRESENTATION = "<document-metadata version=\"1.0\" type=\"presentation\"><document-info>"
            + "<title>Quarterly Review</title><author>Ann Author</author><summary>Sales of the quarter</summary></document-info>"
            + "<section type=\"slide\" position=\"1\"><title>Opening</title><content>Welcome to the review</content></section>"
            + "<section type=\"slide\" position=\"2\"><title>Revenue</title><content>Revenue grew in every region</content></section>"
            + "</document-metadata>";
    static final String RECORDING = "<document-metadata version=\"1.0\" type=\"archive\"><document-info>"
            + "<title>Team Meeting</title><author>Bob Builder</author><summary>Weekly sync</summary></document-info>"
            + "<section type=\"archive-data\" position=\"12000\"><content>Hello everyone, the budget is approved</content></section>"
            + "<section type=\"archive-data\" position=\"65000\"><content>Next meeting on Friday</content></section>"
            + "</document-metadata>";

    @TempDir
    Path tmp;

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    /** A metadata asset folder of account 7 holding XML as its document-metadata.xml; returns its path. */
    private static String metaFolder(String id, String xml) throws Exception {
        // For example, id 812345 gives "7/812345-1/metadata/", under contentPath.
        String path = "7/" + id + "-1/metadata/";
        File folder = new File(ConfigProperty.contentPath, path);
        // The folder may already exist; mkdirs() does not fail then.
        folder.mkdirs();
        Files.writeString(new File(folder, "document-metadata.xml").toPath(), xml);
        return path;
    }

    /** A peer has this host install the metadata asset ID in PATH (the folder is here already). */
    private static void install(String id, String path) throws Exception {
        assertSame(ActionResponse.OK, peer("asset-install", "asset-id", id, "asset-info", "true", "physical-path", path,
                "server", ConfigProperty.hostName).getStatus());
    }

    /** The type, document info and sections (position, title, text) of a document-metadata file. */
    private static String content(String xml) throws Exception {
        // For PRESENTATION this gives "presentation: Quarterly Review, Ann Author, Sales of the
        // quarter | 1 Opening: Welcome to the review | 2 Revenue: Revenue grew in every region". A
        // section without a title shows "null", as getChildTextTrim returns null.
        Element root = new SAXBuilder().build(new StringReader(xml)).getRootElement();
        Element info = root.getChild("document-info");
        StringBuilder sb = new StringBuilder(root.getAttributeValue("type") + ": " + info.getChildTextTrim("title") + ", "
                + info.getChildTextTrim("author") + ", " + info.getChildTextTrim("summary"));
        for (Element s : root.getChildren("section"))
            sb.append(" | ").append(s.getAttributeValue("position")).append(' ').append(s.getChildTextTrim("title"))
                    .append(": ").append(s.getChildTextTrim("content"));
        return sb.toString();
    }

    private static String dumped(File folder, String id) throws Exception {
        // The dumper writes ID/metadata/document-metadata.xml, without the "-1" of the asset
        // folder.
        return content(Files.readString(new File(folder, id + "/metadata/document-metadata.xml").toPath()));
    }

    /** Runs BreezeIndexDumper's command with ARGS; its exit code and what it printed. */
    private static String command(String... args) throws Exception {
        // The command runs in its own JVM with this class path, so its exit code can be checked
        // without ending the test JVM.
        ProcessBuilder pb = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), BreezeIndexDumper.class.getName());
        pb.command().addAll(List.of(args));
        Process p = pb.redirectErrorStream(true).start();
        // All output is read before waitFor(), so a full pipe cannot block the process.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The trim makes a run with no output read just "0".
        return (p.waitFor() + " " + out).trim();
    }

    @Test
    void aPresentationAndARecordingAreIndexedOnInstallDumpedBackAndDeindexedWhenRemoved() throws Exception {
        // the presentation converter's package: its view and its document metadata
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("breeze-manifest.xml"));
            z.write(("<manifest><document icon=\"presentation\"/><assets><asset type=\"document-view\"><file href=\"index.htm\"/>"
                    + "<entry href=\"index.htm\" width=\"800\" height=\"600\"/></asset><asset type=\"document-metadata\">"
                    + "<file href=\"meta.xml\"/></asset></assets></manifest>").getBytes(StandardCharsets.UTF_8));
            z.putNextEntry(new ZipEntry("index.htm"));
            z.write("<html><body>Quarterly Review</body></html>".getBytes(StandardCharsets.UTF_8));
            z.putNextEntry(new ZipEntry("meta.xml"));
            z.write(PRESENTATION.getBytes(StandardCharsets.UTF_8));
        }
        Licensed.Session admin = Licensed.login(Licensed.ADMIN);
        String content = find(admin.api("sco-shortcuts"), "sco-id=\"(\\d+)\" type=\"content\"");
        String folder = ScoManagerTest.make(admin, content, "type=folder&name=Search" + System.nanoTime());
        String pres = ScoManagerTest.make(admin, folder, "type=content&name=Review");
        // the build deploys the metadata asset: this host installs and indexes it
        assertTrue(DataManagerTest.upload(admin, "sco-upload&sco-id=" + pres, "review.zip", zip.toByteArray()).contains(OK));
        String presAsset = find(admin.api("sco-assets&sco-id=" + pres), "asset-type=\"metadata\" asset-id=\"(\\d+)\"");
        // a peer has this host install a recording's metadata asset
        String rec = String.valueOf(800000 + System.nanoTime() % 90000);
        String recPath = metaFolder(rec, RECORDING);
        install(rec, recPath);

        File index = new File(ConfigProperty.contentPath, "7/index5");
        File dump = tmp.toFile();
        // Exit code 0 with no output.
        assertEquals("0", command(index.getPath(), dump.getPath()));
        assertEquals(content(PRESENTATION), dumped(dump, presAsset));
        assertEquals(content(RECORDING), dumped(dump, rec));
        // With no arguments the command exits with code 1 and prints its usage.
        assertEquals("1 usage: BreezeIndexDumper <index-folder> <account-folder>", command());

        // the presentation removed: its asset undeployed from this host and deindexed
        assertTrue(admin.api("sco-delete&sco-id=" + folder).contains(OK));
        // The dump is cleared, so the migration shows only what the index still holds.
        FileUtils.deleteDirectory(dump);
        BreezeIndexDumper.migrateIndex(index, dump);
        assertFalse(new File(dump, presAsset).exists());
        assertEquals(content(RECORDING), dumped(dump, rec));
        // The recording is deindexed and uninstalled, so the account's index is left as it was.
        IndexManager.deindexAsset("7", rec);
        assertSame(ActionResponse.OK, peer("asset-delete", "asset-id", rec, "asset-info", "true", "physical-path", recPath).getStatus());
    }

    /**
     * An account whose old index is found gets no new index beside it on install (checkIndex);
     * metadata-deploy (a peer's call) migrates it: its documents back to metadata files in the
     * account's folder, as BreezeIndexDumper reads them.
     */
    @Test
    void anAccountWithAnOldIndexIsMigrated() throws Exception {
        File account = new File(ConfigProperty.contentPath, "7");
        File index = new File(account, "index5");
        File kept = new File(account, "index5-kept");
        File old = new File(account, "index");
        // Ids 700000 to 789999; id + 1 below is used for a second asset.
        String doc = String.valueOf(700000 + System.nanoTime() % 90000);
        // The current index is moved aside so that the old "index" folder is the only one found.
        // The finally block moves it back.
        index.renameTo(kept);
        try {
            // The old index is written directly, holding one presentation document.
            try (IndexWriter w = new IndexWriter(FSDirectory.open(old.toPath()), new IndexWriterConfig(new DocumentAnalyzer()))) {
                DocumentIndexer.index(w, new File(ConfigProperty.contentPath, metaFolder(doc, PRESENTATION)).getPath()
                        + "/document-metadata.xml", doc);
            }
            String id = String.valueOf(Long.parseLong(doc) + 1);
            String path = metaFolder(id, RECORDING);
            install(id, path);
            // While the old index exists, install makes no index5 beside it.
            assertFalse(index.exists());
            assertSame(ActionResponse.OK, peer("asset-delete", "asset-id", id, "asset-info", "true", "physical-path", path).getStatus());

            assertSame(ActionResponse.OK, peer("metadata-deploy", "account-id", "7").getStatus());
            assertEquals(content(PRESENTATION), dumped(account, doc));
        } finally {
            // The old index, the migrated and metadata folders, and any index5 made meanwhile are
            // removed before the kept index returns.
            FileUtils.deleteDirectory(old);
            FileUtils.deleteDirectory(new File(account, doc));
            FileUtils.deleteDirectory(new File(account, doc + "-1"));
            FileUtils.deleteDirectory(index);
            kept.renameTo(index);
        }
    }
}
