/*
 * Fills the geolog with 25 pending captures, then walks the pending uploads list. It checks pages
 * of 10 rows, newest first, and that next and prev stop at the last and first page with a toast.
 * It then checks that refresh picks up a 26th capture, that marking rows uploaded shrinks the
 * pages, and that the empty text shows when no rows remain.
 */
package com.britelio.lmc_cramat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.britelio.cramat_lib.activities.ActivityPendingUploads;
import com.britelio.cramat_lib.db.DBGeolog;
import com.britelio.lmc_cramat.activities.ActivityDashboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Host;

/** Job 15: the pending uploads screen, its pages, refresh and the empty text. */
@RunWith(RobolectricTestRunner.class)
public class PendingUploadsTest {

	private Host host;

	@Test
	public void pagesOfTenWithNextPreviousRefreshAndTheEmptyText() throws Exception {
		host = new Host().signIn();
		// Images img01 to img25 each get the minute equal to their number, so newest-first order
		// puts img25 at the top.
		for (int i = 1; i <= 25; i++) {
			capture(i);
		}
		host.launch();
		host.until(() -> host.showing(ActivityDashboard.class));
		host.menu("Pending Uploads");
		// Page 1 holds img25 down to img16, page 2 starts at img15, and page 3 holds the 5 left,
		// img05 down to img01.
		page(10, 25);
		View row = adapter().getView(0, null, (ListView) host.view("list"));
		assertEquals("Garbage - img25.jpg", text(row, R.id.title));
		assertEquals("Lat=30.901 Lon=75.8573 Accuracy=12.0", text(row, R.id.description));
		assertEquals("2024-01-01 10:25:00", text(row, R.id.timeStamp));
		assertTrue(((ImageView) row.findViewById(R.id.listImage)).getDrawable() != null);

		host.click("next");
		page(10, 15);
		host.click("next");
		page(5, 5);
		// Next on the last page stays there and toasts the page count.
		host.click("next");
		page(5, 5);
		assertEquals("Showing page-3 of 3", ShadowToast.getTextOfLatestToast());
		host.click("prev");
		host.click("prev");
		page(10, 25);
		host.click("prev");
		page(10, 25);
		assertEquals("Showing page-1 of 3", ShadowToast.getTextOfLatestToast());

		// Refresh returns to page 1. 26 rows give pages of 10, 10 and 6, so page 3 now starts at
		// img06.
		capture(26);
		host.click("refresh");
		page(10, 26);
		host.click("next");
		host.click("next");
		page(6, 6);
		DBGeolog db = new DBGeolog(host.app);
		db.open();
		// The comparison is on strings, so img01.jpg to img06.jpg sort below img07 and become
		// uploaded. That leaves 20 rows, two full pages, and page 3 no longer exists.
		db.db.execSQL("UPDATE geolog SET status='uploaded' WHERE imageName < 'img07'");
		host.click("refresh");
		page(10, 16); // page 3 is gone: the last page left shows
		db.db.execSQL("UPDATE geolog SET status='uploaded'");
		db.close();
		host.click("refresh");
		// With every row uploaded, the adapter is empty and the noRecords view shows its text.
		assertEquals("No pending uploads", text(host.current().getWindow().getDecorView(), R.id.noRecords));
		assertEquals(0, adapter().getCount());
	}

	/** Waits for a page of this many rows whose first row is image number first. */
	private void page(int rows, int first) {
		// Polls until the list is showing, has an adapter with exactly this many rows, and has a
		// first title ending in the zero-padded name. For example, page(6, 6) wants 6 rows
		// starting at img06.jpg.
		host.until(() -> host.showing(ActivityPendingUploads.class) && adapter() != null && adapter().getCount() == rows
				&& text(adapter().getView(0, null, null), R.id.title).endsWith(String.format("img%02d.jpg", first)));
	}

	private ListAdapter adapter() {
		return ((ListView) host.view("list")).getAdapter();
	}

	private static String text(View view, int id) {
		return String.valueOf(((TextView) view.findViewById(id)).getText());
	}

	private void capture(int i) throws Exception {
		// Each capture gets latitude 30.901 and a minute field equal to its number, so capture(7)
		// is img07.jpg at minute 07.
		host.capture(String.format("img%02d.jpg", i), "m" + i, "30.901", String.format("2024-01-01 10:%02d:00", i));
	}
}
