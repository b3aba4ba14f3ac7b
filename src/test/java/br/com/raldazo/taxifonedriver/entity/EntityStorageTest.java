/*
 * Checks that jobs, passengers and text messages written with save are read back through the
 * finders, ordered and filtered as the screens use them. It also checks that save on a stored row
 * updates it and delete removes only that row. Dates are built from the current time or from
 * DateBuilder, so the 30-day windows stay relative to the run. Finder cursors are always closed
 * after they are read.
 */
package br.com.raldazo.taxifonedriver.entity;

import br.com.raldazo.taxifonedriver.util.DateBuilder;

import com.raizlabs.android.dbflow.list.FlowCursorList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The entities on the database the application opens at start, read back by the finders the
 * screens use.
 */
@RunWith(RobolectricTestRunner.class)
public class EntityStorageTest {

    /**
     * Declared as long, so multiples such as 24 * HOUR are computed in long arithmetic.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    /**
     * Saves the job at once, so each call adds a row that the finders can see.
     */
    private static Job job(String qru, String type, String status, Date createdAt) {
        Job job = new Job();
        job.setQru(qru);
        job.setType(type);
        job.setStatus(status);
        job.setCreatedAt(createdAt);
        job.save();
        return job;
    }

    private static JobPassenger passenger(String qru, String passengerId, String name, Date embarkedAt) {
        JobPassenger passenger = new JobPassenger();
        passenger.setQru(qru);
        passenger.setPassengerId(passengerId);
        passenger.setName(name);
        passenger.setLatitudeOrigin(-23.55052);
        passenger.setEmbarkedAt(embarkedAt);
        passenger.save();
        return passenger;
    }

    /**
     * Reads every row in cursor order, keeping the finder's sort, then closes the cursor.
     */
    private static List<String> qrus(FlowCursorList<Job> list) {
        List<String> qrus = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            qrus.add(list.getItem(i).getQru());
        }
        list.close();
        return qrus;
    }

    @Test
    public void jobWithPassengersIsReadBackByTheScreensFinders() {
        long now = System.currentTimeMillis();
        Job finished = new Job();
        finished.setQru("5001");
        finished.setType("NORMAL");
        finished.setStatus("Finalizada");
        finished.setCreatedAt(new Date(now - 24 * HOUR));
        finished.setPrice(42.5);
        finished.setCcAtive(true);
        finished.setFixedPrice(true);
        finished.setKmStart(12000.5);
        finished.setRating(5);
        finished.save();
        Date embarked = new Date(now - 23 * HOUR);
        // Inserted with passenger id "2" before "1", so the ordered finder must return Maria
        // first.
        passenger("5001", "2", "Ana", null);
        passenger("5001", "1", "Maria", embarked);
        job("5002", "NORMAL", "Finalizada", new Date(now - 2 * HOUR));
        job("5003", "NORMAL", "Cancelada", new Date(now - HOUR));
        job("5004", "NORMAL", "Recebida", new Date(now - 90 * 60 * 1000L));
        // 31 days before the start of today falls outside the 30-day window below, so 5005 must
        // not be listed.
        job("5005", "NORMAL", "Finalizada", new DateBuilder().firstMoment().plusDays(-31).build());
        // OFERTA is not in the type filter, so 5006 is excluded although it is recent and
        // finished.
        job("5006", "OFERTA", "Finalizada", new Date(now - HOUR));

        Job read = Job.findByQru("5001");
        assertEquals("Finalizada", read.getStatus());
        // The creation date must round-trip to the millisecond.
        assertEquals(new Date(now - 24 * HOUR), read.getCreatedAt());
        assertEquals(42.5, read.getPrice(), 0);
        assertEquals(Boolean.TRUE, read.isCcAtive());
        assertTrue(read.isFixedPrice());
        assertEquals(12000.5, read.getKmStart(), 0);
        assertEquals(Integer.valueOf(5), read.getRating());
        // totalPrice was never set, so it reads back as null, not 0.
        assertNull(read.getTotalPrice());
        assertNull(Job.findByQru("9999"));

        List<JobPassenger> passengers = JobPassenger.findAllByQruOrderByPassengerId("5001");
        assertEquals(2, passengers.size());
        assertEquals("Maria", passengers.get(0).getName());
        assertEquals(embarked, passengers.get(0).getEmbarkedAt());
        assertEquals(-23.55052, passengers.get(0).getLatitudeOrigin(), 0);
        assertNull(passengers.get(1).getEmbarkedAt());
        // A job without passengers gives an empty list, not null.
        assertTrue(JobPassenger.findAllByQruOrderByPassengerId("5002").isEmpty());

        // JobHistoryActivity: last 30 days, NORMAL, without the unanswered, received and cancelled
        Date since = new DateBuilder().firstMoment().plusDays(-30).build();
        // 5003 is Cancelada and 5004 is Recebida, so both are filtered out; newest first, 5002 (2
        // h ago) comes before 5001 (24 h ago).
        assertEquals(Arrays.asList("5002", "5001"), qrus(Job.findAllByCreatedAtGreaterThanOrEqAndStatusNotInAndType(
                since, new String[]{"Sem Resposta", "Recebida", "Cancelada"}, new String[]{"NORMAL"})));
        // JobDetailsActivity: no status filter
        assertEquals(Arrays.asList("5003", "5004", "5002", "5001"), qrus(Job.findAllByCreatedAtGreaterThanOrEqAndStatusNotInAndType(
                since, null, new String[]{"NORMAL"})));
    }

    @Test
    public void savingAStoredRowUpdatesItAndDeleteRemovesOnlyThatRow() {
        Date createdAt = new Date();
        Job job = job("6001", "NORMAL", "Aceita", createdAt);
        passenger("6001", "1", "Maria", null);
        passenger("6001", "2", "Ana", null);

        job.setStatus("Iniciada");
        // Save on an already stored row updates it: the passenger count below stays at 2.
        assertTrue(job.save());
        JobPassenger second = JobPassenger.findByQruAndPassengerId("6001", "2");
        second.setName("Ana Pereira");
        assertTrue(second.save());

        assertEquals("Iniciada", Job.findByQru("6001").getStatus());
        List<JobPassenger> passengers = JobPassenger.findAllByQruOrderByPassengerId("6001");
        assertEquals(2, passengers.size());
        assertEquals("Maria", passengers.get(0).getName());
        assertEquals("Ana Pereira", passengers.get(1).getName());

        // Deletes only Maria; Ana, found by qru and passenger id, must remain.
        assertTrue(passengers.get(0).delete());
        assertEquals(1, JobPassenger.findAllByQruOrderByPassengerId("6001").size());
        assertNotNull(JobPassenger.findByQruAndPassengerId("6001", "2"));
    }

    @Test
    public void textMessageGetsItsIdAndIsFoundUntilResponded() {
        TextMessageEntity first = textMessage("m-1", "DIALOG", new Date());
        TextMessageEntity second = textMessage("m-2", "QUIZ", new Date());
        textMessage("m-0", "ALARM", new DateBuilder().firstMoment().plusDays(-31).build());

        assertNotNull(first.getId());
        // Ids are assigned on save and rise with each insert, so the first message holds the
        // lowest id.
        assertTrue(second.getId() > first.getId());
        // m-0 has a higher id than m-1 although it is older, and m-1 is still returned as the
        // first not responded.
        assertEquals(first.getId(), TextMessageEntity.findFirstNotResponded().getId());
        assertEquals(second.getId(), TextMessageEntity.findByMessageOriginIdAndNotResponded("m-2").getId());

        Long id = first.getId();
        first.setResponded(true);
        first.setResponse("SIM");
        first.setFilter("Mensagem");
        assertTrue(first.save());
        // Saving a row that already has an id keeps that id, and no new row is inserted.
        assertEquals(id, first.getId());
        // A null filter counts all 3 messages; "Mensagem" matches only the one just updated.
        assertEquals(3, count(null));
        assertEquals(1, count("Mensagem"));
        assertNull(TextMessageEntity.findByMessageOriginIdAndNotResponded("m-1"));
        assertEquals(second.getId(), TextMessageEntity.findFirstNotResponded().getId());

        // Removes messages created before the 30-day start; only m-0, dated 31 days back, goes,
        // which leaves 2.
        TextMessageEntity.deleteAllByCreatedAtLessThan(new DateBuilder().firstMoment().plusDays(-30).build());
        assertEquals(2, count(null));
    }

    /**
     * Counts messages created since the epoch, which is every message, optionally matching the
     * filter; the cursor is closed even if the count throws.
     */
    private static long count(String filter) {
        FlowCursorList<TextMessageEntity> list = TextMessageEntity.findAllByCreatedAtGreaterThanOrEqAndFilter(new Date(0), filter);
        try {
            return list.getCount();
        } finally {
            list.close();
        }
    }

    /**
     * Asserts that the save succeeded, so a failed insert shows up here and not in a later count.
     */
    private static TextMessageEntity textMessage(String messageOriginId, String type, Date createdAt) {
        TextMessageEntity entity = new TextMessageEntity();
        entity.setMessageOriginId(messageOriginId);
        entity.setType(type);
        entity.setText("Texto " + messageOriginId);
        entity.setResponded(false);
        entity.setCreatedAt(createdAt);
        assertTrue(entity.save());
        return entity;
    }
}
