/*
 * Extends an event with an array of items. Its parameters are the base event's followed by one
 * "_item" entry per item, each holding that item's encoded parameters, and its debug string
 * appends every item.
 */
package net.brinenor.tracking.android;

class ItemsEvent extends Event {
    private final Item[] items;

    ItemsEvent(int eventType, String appId, String appVersion, String referrer, Item[] items) {
        super(eventType, appId, appVersion, referrer);
        this.items = items;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(super.toString());

        for (Item item : this.items) {
            builder.append(", ");
            builder.append(item);
        }

        return builder.toString();
    }

    @Override
    protected String toParams() {
        ParamBuilder params = new ParamBuilder(super.toParams());
        for (Item item : this.items) {
            params.addParam(
                    "_item",
                    item.toEncodedParams()
            );
        }
        return params.build();
    }
}
