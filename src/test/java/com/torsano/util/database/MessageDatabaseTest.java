/*
 * Tests MessageDatabase through its own calls on the shared instance, which open() empties before
 * each test. message() builds rows that differ only in thread, sequence number and state, and
 * derives the date and uuid from them. seqs() reduces query results to their sequence numbers, so
 * the ordering and filtering rules can be compared as lists.
 */
package com.torsano.util.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torsano.model.Message;
import com.torsano.model.Message.MessageState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** MessageDatabase's write and read rules, through its own API on a Robolectric SQLite file. */
@RunWith(RobolectricTestRunner.class)
public class MessageDatabaseTest {

    private MessageDatabase db;

    @Before
    public void open() {
        // getInstance returns one shared database, so deleteAll keeps rows from one test out of
        // the next.
        db = MessageDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.deleteAll();
    }

    private static Message message(String thread, long seq, MessageState state) {
        // The date is 1000 ms times seq + 1, so seq 5 gives 6000 ms. The uuid joins thread and
        // seq, so t1 and 5 give "uuid-t15".
        return new Message(-1, thread, seq, state != MessageState.RECEIVED, new Date(1000L * (seq + 1)), "text " + seq, null, null,
                null, null, null, state, false, "uuid-" + thread + seq, false, false);
    }

    private static List<Long> seqs(List<Message> messages) {
        List<Long> out = new ArrayList<>();
        for (Message m : messages) out.add(m.getSeqNo());
        return out;
    }

    @Test
    public void insertKeepsThreadAndSeqUniqueAndReadsBackWhatWasWritten() {
        long id = db.insert(message("t1", 5, MessageState.RECEIVED));
        assertTrue(id > 0);
        // A second row with the same thread and seq is refused with -1, while the same seq in
        // another thread is accepted.
        assertEquals(-1, db.insert(message("t1", 5, MessageState.RECEIVED)));
        assertTrue(db.insert(message("t2", 5, MessageState.RECEIVED)) > 0);
        // Unnumbered messages are always inserted.
        assertTrue(db.insert(message("t1", Message.UNSET_SEQ_NO, MessageState.SENDING)) > 0);
        assertTrue(db.insert(message("t1", Message.UNSET_SEQ_NO, MessageState.SENDING)) > 0);

        Message read = db.getById(id);
        assertEquals("t1", read.getText());
        assertEquals(5, read.getSeqNo());
        assertEquals("text 5", read.getContent());
        assertEquals(MessageState.RECEIVED, read.getState());
        assertEquals(6000L, read.getSentDate().getTime());
        assertEquals(id, db.findByUuid("uuid-t15").getLocalId());
        // A thread with no rows reports -1 as its highest seq.
        assertEquals(5, db.getMaxSeqNo("t1"));
        assertEquals(-1, db.getMaxSeqNo("none"));
        // Only the two SENDING rows count as unsent; the RECEIVED one does not.
        assertEquals(2, db.getUnsentByThread("t1").size());
    }

    @Test
    public void previousPageIsOldestFirstBelowMaxAndSkipsUnsentStates() {
        for (long seq = 1; seq <= 10; seq++) {
            // Seq 6 is FAIL, the other even seqs are SENT and the odd ones RECEIVED.
            db.insert(message("t", seq, seq == 6 ? MessageState.FAIL : seq % 2 == 0 ? MessageState.SENT : MessageState.RECEIVED));
        }
        // Below 8 and without the FAIL row, the candidates are 1, 2, 3, 4, 5 and 7; the newest
        // three come back oldest first: 4, 5, 7.
        assertEquals(Arrays.asList(4L, 5L, 7L), seqs(db.getPreviousPage("t", 8, 3)));
        // A max of -1 sets no upper bound, so the page is the newest four.
        assertEquals(Arrays.asList(7L, 8L, 9L, 10L), seqs(db.getPreviousPage("t", -1, 4)));
        // A limit of 0 returns every row but the FAIL one: 9 of 10.
        assertEquals(9, db.getPreviousPage("t", -1, 0).size());
        // getRange is inclusive at both ends and keeps the FAIL row at seq 6.
        assertEquals(Arrays.asList(5L, 6L, 7L), seqs(db.getRange("t", 5, 7)));
        assertEquals(10L, db.getLatest("t").getSeqNo());
    }

    @Test
    public void updateGivingAStoredSeqNoDropsTheOtherRow() {
        long numbered = db.insert(message("t", 3, MessageState.RECEIVED));
        long pending = db.insert(message("t", Message.UNSET_SEQ_NO, MessageState.SENDING));
        Message sent = db.getById(pending);
        sent.setSeqNo(3);
        sent.setState(MessageState.SENT);
        // Giving the pending row seq 3, already held by another row of thread t, deletes that
        // other row; update still reports one row changed.
        assertEquals(1, db.update(sent));
        assertNull(db.getById(numbered));
        assertEquals(MessageState.SENT, db.getById(pending).getState());
        // Thread t ends with a single row at seq 3, the updated one.
        assertEquals(Arrays.asList(3L), seqs(db.getRange("t", 0, 10)));
    }
}
