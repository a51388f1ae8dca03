/*
 * Mutable bean tree for one response: an int date, an error part, counters of new messages,
 * requests and reports, and a list of apps, each with an id and a title. Each part is a static
 * nested class with an implicit no-arg constructor and getter and setter pairs, so it can be built
 * without an outer instance and filled field by field. Nothing is validated, and any part not set
 * stays null, or 0 for ints.
 */
package com.dornezo.typesCD;

import java.util.List;

public class FakeAppListCD {

    private int date;
    private ErrorBean error;
    private EventsBean events;
    private ResponseBean response;

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public ErrorBean getError() {
        return error;
    }

    public void setError(ErrorBean error) {
        this.error = error;
    }

    public EventsBean getEvents() {
        return events;
    }

    public void setEvents(EventsBean events) {
        this.events = events;
    }

    public ResponseBean getResponse() {
        return response;
    }

    public void setResponse(ResponseBean response) {
        this.response = response;
    }

    /**
     * ErrorBean has no fields, so an error part can only be null or an empty object; it holds no
     * details.
     */
    public static class ErrorBean {
    }

    public static class EventsBean {

        private int newmessages;
        private int newrequests;
        private int newreports;

        public int getNewmessages() {
            return newmessages;
        }

        public void setNewmessages(int newmessages) {
            this.newmessages = newmessages;
        }

        public int getNewrequests() {
            return newrequests;
        }

        public void setNewrequests(int newrequests) {
            this.newrequests = newrequests;
        }

        public int getNewreports() {
            return newreports;
        }

        public void setNewreports(int newreports) {
            this.newreports = newreports;
        }
    }

    public static class ResponseBean {
        /**
         * Null until setCheatersAppsData runs. The getter returns the same list object that was
         * set, so callers iterating it must check for null.
         */
        private List<CheatersAppsDataBean> cheatersAppsData;

        public List<CheatersAppsDataBean> getCheatersAppsData() {
            return cheatersAppsData;
        }

        public void setCheatersAppsData(List<CheatersAppsDataBean> cheatersAppsData) {
            this.cheatersAppsData = cheatersAppsData;
        }

        public static class CheatersAppsDataBean {

            private int id;
            private String title;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }
    }
}
