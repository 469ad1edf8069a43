// Stand-in for a renamed ExoPlayer load request (loader.LoadRequest): the item it loads, known by
// its key.
package loader;

public class LoadRequest {
    public static class Item {
        public final Object key;

        public Item(Object key) {
            this.key = key;
        }
    }

    public final Item item;

    public LoadRequest(Item item) {
        this.item = item;
    }
}
