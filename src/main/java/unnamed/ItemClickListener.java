package unnamed;

/** Told which carousel item was tapped, by its position in the adapter's list. */
public interface ItemClickListener {
    void onItemClick(int position);
}
