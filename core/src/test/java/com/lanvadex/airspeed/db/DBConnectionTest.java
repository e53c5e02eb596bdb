package com.lanvadex.airspeed.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.main.TestServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DBConnectionTest {

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    /** Threads sharing one context and its connection, as update-quiz-results's rows do, each run the statement they prepared. */
    @Test
    void threadsSharingAContextEachGetTheirOwnStatement() throws Exception {
        Context ctx = new Context("shared");
        ExecutorService threads = Executors.newFixedThreadPool(4);
        try {
            List<Future<?>> runs = new ArrayList<>();
            for (int t = 0; t < 4; t++) {
                String n = String.valueOf(100 + t);
                runs.add(threads.submit(() -> {
                    for (int i = 0; i < 20000; i++) {
                        DBStatement ps = (DBStatement) ctx.prepareStatement("SELECT " + n + " AS n");
                        assertEquals(n, ps.getSQL().replaceAll("\\D", ""));
                        ps.close();
                    }
                    return null;
                }));
            }
            for (Future<?> run : runs)
                run.get();
        } finally {
            threads.shutdown();
            ctx.close();
        }
    }
}
