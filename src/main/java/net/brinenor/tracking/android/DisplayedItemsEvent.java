/*
 * Makes an items event a displayed-items event by fixing its event type to 101 and prefixing its
 * debug string with a label.
 */
package net.brinenor.tracking.android;

final class DisplayedItemsEvent extends ItemsEvent {
    private static final int EVENT_TYPE = 101;

    DisplayedItemsEvent(String appId, String appVersion, String referrer, Item... items) {
        super(DisplayedItemsEvent.EVENT_TYPE, appId, appVersion, referrer, items);
    }

    //
    // Object:
    //
    @Override
    public final String toString() {
        return "[Displayed items] " + super.toString();
    }
}
