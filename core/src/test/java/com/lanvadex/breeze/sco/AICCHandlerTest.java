package com.lanvadex.breeze.sco;

import static com.lanvadex.airspeed.main.TestServer.enc;
import static com.lanvadex.breeze.sco.TrackingManagerTest.admin;
import static com.lanvadex.breeze.sco.TrackingManagerTest.content;
import static com.lanvadex.breeze.sco.TrackingManagerTest.id;
import static com.lanvadex.breeze.sco.TrackingManagerTest.launch;
import static com.lanvadex.breeze.sco.TrackingManagerTest.shortcut;
import static com.lanvadex.breeze.sco.TrackingManagerTest.transcript;
import static com.lanvadex.breeze.sco.TrackingManagerTest.user;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.Licensed;
import com.lanvadex.airspeed.main.TestServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A course's content tracked through its AICC session (/servlet/verify, HACP): the launch's
 * transcript ticket is the session id; GetParam, PutParam, PutInteractions, slide hits and ExitAU
 * end on the learner's transcript and in the content and quiz reports.
 */
class AICCHandlerTest {
    static String course, learnerId, ticket;
    static Licensed.Session learner;

    @BeforeAll
    static void start() throws Exception {
        TrackingManagerTest.start();
    }

    /** A new course, viewed by a new learner, launched once: its ticket. */
    static void launched() throws Exception {
        course = id(admin.api("sco-update&type=content&icon=course&folder-id=" + shortcut(admin, "courses") + "&source-sco-id=" + content + "&name=Aicc" + System.nanoTime()));
        String[] ann = user(true);
        learnerId = ann[1];
        admin.api("permissions-update&acl-id=" + course + "&principal-id=" + learnerId + "&permission-id=view");
        learner = Licensed.login(ann[0]);
        ticket = relaunch();
    }

    static String relaunch() throws Exception {
        assertTrue(launch(learner, course).contains("Status: ok"));
        return transcript(learnerId, course).getString("ticket");
    }

    static String aicc(Licensed.Session s, String sessionId, String params) throws Exception {
        return TestServer.get(s == null ? TestServer.client() : s.http, "/servlet/verify?sco-id=" + course + "&session_id=" + sessionId + "&" + params);
    }

    static String put(String sessionId, String command, String data) throws Exception {
        return aicc(learner, sessionId, "command=" + command + "&aicc_data=" + enc(data));
    }

    @Test
    void aCourseIsResumedPassedAndReported() throws Exception {
        launched();
        assertTrue(aicc(learner, ticket, "command=GetParam").contains("STUDENT_NAME=Lea Rner"));
        assertTrue(put(ticket, "PutParam", "[Core]\r\nLesson_Location = page3\r\nLesson_Status=i,s\r\nTime=00:01:30\r\n"
                + "[Core_Lesson]\r\nvisited=1,2,3\r\n").startsWith("error=0"));
        put(ticket, "PutInteractions", "\"course_id\",\"interaction_id\",\"type_interaction\",\"student_response\",\"result\",\"weighting\"\r\n"
                + "\"c\",\"Q1\",\"C\",\"a\",\"C\",\"2\"\r\n\"c\",\"Q2\",\"T\",\"f\",\"W\",\"1\"\r\n");
        aicc(learner, ticket, "slide-hit=0");
        aicc(learner, ticket, "slide-hit=2");
        assertTrue(learner.api("report-sco-resume&sco-id=" + course).contains("status=\"user-incomplete\""));
        aicc(learner, ticket, "command=ExitAU");

        // launched again, the course goes on from where it was left
        String again = relaunch();
        String data = aicc(learner, again, "command=GetParam");
        assertTrue(data.contains("LESSON_LOCATION=page3\r\n") && data.contains("LESSON_STATUS=incomplete\r\n")
                && data.contains("[Core_Lesson]\r\nvisited=1,2,3\r\n"), data);
        put(again, "PutParam", "[CORE]\r\nlesson_location=end\r\nlesson_status=passed\r\nscore=85,100,0\r\ntime=0000:02:10.5\r\n");
        aicc(learner, again, "command=ExitAU");

        String takers = admin.api("report-quiz-takers&sco-id=" + course);
        assertTrue(takers.contains("status=\"user-passed\" score=\"85\" max-score=\"100\"") && takers.contains("time-aicc=\"221\""), takers);
        String slides = admin.api("report-sco-slides&sco-id=" + course);
        assertTrue(slides.contains("slide=\"1\"") && slides.contains("slide=\"3\""), slides);
        String questions = admin.api("report-quiz-question-distribution&sco-id=" + course);
        assertTrue(questions.contains("num-correct=\"1\" num-incorrect=\"0\"") && questions.contains("num-correct=\"0\" num-incorrect=\"1\""), questions);

        // a passed course is reviewed: its session answers nothing and records nothing
        String review = relaunch();
        String reviewed = aicc(learner, review, "command=GetParam");
        assertTrue(reviewed.contains("LESSON_STATUS=\r\n") && !reviewed.contains("LESSON_LOCATION"), reviewed);
        put(review, "PutParam", "[Core]\r\nlesson_status=f\r\n");
        assertEquals("review", transcript(learnerId, course).getString("status"));
    }

    @Test
    void anUnknownSessionOrCommandRecordsNothing() throws Exception {
        launched();
        String status = transcript(learnerId, course).getString("status");
        // the session id of no launch, by a caller without the learner's session
        assertTrue(aicc(null, "nosuch" + System.nanoTime(), "command=GetParam").startsWith("error=3\r\nerror_text=Invalid Session ID"));
        assertEquals("error=0\r\nerror_text=none\r\n", aicc(learner, ticket, "command=Resume&aicc_data=" + enc("[Core]\r\nlesson_status=p\r\n")));
        assertEquals(status, transcript(learnerId, course).getString("status"));
    }
}
