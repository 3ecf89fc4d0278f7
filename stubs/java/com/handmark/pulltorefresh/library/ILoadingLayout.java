// Stand-in for the pull-to-refresh library's ILoadingLayout: only the "last updated" label, which
// the replacement shows in its pull indicator.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	void setLastUpdatedLabel(CharSequence label);
}
