package unnamed;

/**
 * Whatever takes the player's keys in play: the Spinner, or a Spawner while it holds the Spinner.
 */
public interface StateListener {

	/**
	 * Key numbers as in GameScreen2.toKey; pressed is false on release.
	 */
	void onSelected(int key, boolean pressed);

	void onCancel();
}
