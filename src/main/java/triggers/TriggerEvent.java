/*
 * Nests the campaigns of a fetch: each campaign has its triggers and a test flag, and each trigger
 * has one analytics event. Every class keeps the list or value it was given without copying it, so
 * later changes by the caller show through the getters.
 */
package triggers;

import java.util.List;

/** The campaigns of one fetch. An event name may be null. */
public class TriggerEvent {
    private final List<Campaign> campaigns;

    public TriggerEvent(List<Campaign> campaigns) {
        this.campaigns = campaigns;
    }

    public List<Campaign> campaignList() {
        return campaigns;
    }

    public static class Campaign {
        private final List<Trigger> triggers;
        private final boolean testCampaign;

        public Campaign(List<Trigger> triggers, boolean testCampaign) {
            this.triggers = triggers;
            this.testCampaign = testCampaign;
        }

        public List<Trigger> triggerList() {
            return triggers;
        }

        public boolean isTestCampaign() {
            return testCampaign;
        }
    }

    public static class Trigger {
        private final AnalyticsEvent event;

        public Trigger(AnalyticsEvent event) {
            this.event = event;
        }

        public AnalyticsEvent analyticsEvent() {
            return event;
        }
    }

    public static class AnalyticsEvent {
        private final String name;

        public AnalyticsEvent(String name) {
            // There is no null check, so eventName may return null.
            this.name = name;
        }

        public String eventName() {
            return name;
        }
    }
}
