package de.teldatix.android.eyeguidecf.data.model.navigation;

/**
 * A switch from one tab to another on the back stack; going back returns to the tab it came from.
 */
public class TabHistoryEntry extends BaseTabState {

	private final String fromTab;
	/**
	 * toTab is read only by toString; going back uses fromTab alone.
	 */
	private final String toTab;

	public TabHistoryEntry(String fromTab, String toTab) {
		this.fromTab = fromTab;
		this.toTab = toTab;
	}

	/** The tab that was left. */
	public String getTabId() {
		return fromTab;
	}

	@Override
	public String toString() {
		return "TabHistoryEntry " + fromTab + " -> " + toTab;
	}
}
