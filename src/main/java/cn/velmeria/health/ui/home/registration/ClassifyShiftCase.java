/*
 * Groups a day's shifts by session in two separate maps: offline ShiftCaseList entries keyed by
 * daySection, and no-queue entries keyed by scheduling. Both go through the same session()
 * mapping. Callers add shifts first, then read each list back with the same session strings.
 */
package cn.velmeria.health.ui.home.registration;

import cn.velmeria.health.entity.registration.NoQueueShiftCaseList;
import cn.velmeria.health.entity.registration.ShiftCaseList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One day's shifts of a doctor sorted into sessions: "morning" (1), "afternoon" (2), "night" (3)
 * and "allDay" (any other section; 4 for no-queue shifts). A session with no shift has no list
 * (null).
 */
class ClassifyShiftCase {

    /**
     * Lists are created on first use, so a session key is absent until its first shift arrives.
     */
    private final Map<String, List<ShiftCaseList>> offline = new HashMap<>();
    private final Map<String, List<NoQueueShiftCaseList>> noQueue = new HashMap<>();

    /**
     * Any code outside 1 to 3, including 0 and negatives, maps to "allDay". For example, 2 gives
     * "afternoon" and 4 gives "allDay".
     */
    private static String session(int section) {
        switch (section) {
            case 1:
                return "morning";
            case 2:
                return "afternoon";
            case 3:
                return "night";
            default:
                return "allDay";
        }
    }

    void addOfflineChild(ShiftCaseList shift) {
        String key = session(shift.getDaySection());
        List<ShiftCaseList> list = offline.get(key);
        if (list == null) {
            list = new ArrayList<>();
            offline.put(key, list);
        }
        // Shifts keep insertion order, and duplicates are not filtered.
        list.add(shift);
    }

    List<ShiftCaseList> getOfflineChild(String session) {
        // Returns the stored list itself, or null for an unknown session or one without shifts, so
        // callers must check for null.
        return offline.get(session);
    }

    void addNoQueueChild(NoQueueShiftCaseList shift) {
        // Uses the same code-to-session mapping as offline shifts.
        String key = session(shift.getScheduling());
        List<NoQueueShiftCaseList> list = noQueue.get(key);
        if (list == null) {
            list = new ArrayList<>();
            noQueue.put(key, list);
        }
        list.add(shift);
    }

    List<NoQueueShiftCaseList> getNoQueueChild(String session) {
        return noQueue.get(session);
    }
}
