/*
 * Tracks activities by name in two lists under the object's own lock, and calls listeners while
 * that lock is held. activePages holds one record per created, not yet destroyed page: the first
 * page created into an empty list fires onForeground, a destroy that leaves it empty fires
 * onBackground, and each record keeps as referrer the newest still-active page at its creation.
 * stoppedPages holds one record per resume and, on the matching stop, yields the visible time sent
 * through onPageStop.
 */
package com.caldevan.usagestats;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PageTracker {
    private static String TAG = "PageController";
    private LinkedList<PageRecord> activePages = new LinkedList<PageRecord>();
    private LinkedList<PageRecord> stoppedPages = new LinkedList<PageRecord>();
    private List<StatsListener> listeners = new ArrayList<>();
    /**
     * 12 * 3,600,000 = 43,200,000 ms, twelve hours of wall-clock time after which a stopped-list
     * record passed over by stopPage is dropped.
     */
    private static long PAGE_TIMEOUT_MS = 12 * 3600000L;
    private static int MAX_STACK_SIZE = 100;

    public void addListener(StatsListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void createPage(String pageName) {
        synchronized (this) {
            String lastPage = null;
            if (activePages.size() > 0) {
                lastPage = activePages.getLast().pageName;
            }else {
                for (StatsListener listener : listeners) {
                    listener.onForeground();
                }
            }
            PageRecord pageRecord = new PageRecord(
                    pageName, lastPage,
                    System.currentTimeMillis(),
                    SystemClock.elapsedRealtime());
            activePages.add(pageRecord);
        }
    }

    public void destroyPage(String pageName) {
        synchronized (this) {
            for (Iterator<PageRecord> iterator = activePages.iterator(); iterator.hasNext(); ) {
                PageRecord record = iterator.next();
                // Only the first record with this name is removed, so two open instances of one
                // activity class need two destroys; the empty check below runs even when no name
                // matched.
                if (pageName.equals(record.pageName)) {
                    iterator.remove();
                    break;
                }
            }

            if (activePages.size() == 0) {
                for (StatsListener listener : listeners) {
                    listener.onBackground();
                }
            }
        }
    }

    public void resumePage(String pageName) {
        synchronized (this) {
            String lastPage = null;
            // The referrer is taken from the first active record with this name, or stays null
            // when none matches.
            for (PageRecord page : activePages) {
                if (pageName.equals(page.pageName)) {
                    lastPage = page.referrer;
                    break;
                }
            }
            for (StatsListener listener : listeners) {
                listener.onPageStart(pageName, lastPage);
            }
            PageRecord pageRecord = new PageRecord(pageName, lastPage,
                    System.currentTimeMillis(),
                    SystemClock.elapsedRealtime());
            stoppedPages.addLast(pageRecord);
            // Caps the list at MAX_STACK_SIZE: adding the 101st record gives deleteCount 1 and the
            // oldest record is removed.
            int deleteCount = stoppedPages.size() - MAX_STACK_SIZE;
            if (deleteCount > 0) {
                Log.d(TAG, "ON_PAGE_START, too many pages in stack, delete pages " + deleteCount);
                for (int i = 0; i < deleteCount; i++) {
                    stoppedPages.removeFirst();
                }
            }
        }
    }

    public void stopPage(String pageName) {
        synchronized (this) {
            // Scans from the oldest record, drops non-matching records older than PAGE_TIMEOUT_MS
            // on the way, and stops at the first match.
            for (Iterator<PageRecord> it = stoppedPages.iterator(); it.hasNext(); ) {
                PageRecord page = it.next();
                long nowSystemTime = System.currentTimeMillis();
                long nowElapsedTime = SystemClock.elapsedRealtime();
                if (pageName.equals(page.pageName)) {
                    it.remove();
                    for (StatsListener listener : listeners) {
                        // Duration uses elapsedRealtime, which wall-clock changes do not move:
                        // resumed at 10,000 and stopped at 25,500 gives "15500" milliseconds.
                        listener.onPageStop(pageName, page.referrer,
                                String.valueOf(nowElapsedTime - page.startElapsed));
                    }
                    break;
                } else if (Math.abs(nowSystemTime - page.startTime) > PAGE_TIMEOUT_MS) {
                    Log.d(TAG, "ON_PAGE_STOP, page time out:" + page);
                    it.remove();
                }
            }
        }
    }

    public class PageRecord {
        private String pageName;
        private String referrer;
        private long startTime;
        private long startElapsed;

        PageRecord(String pageName, String referrer, long startTime, long startElapsed) {
            this.pageName = pageName;
            this.referrer = referrer;
            this.startTime = startTime;
            this.startElapsed = startElapsed;
        }
    }

}
