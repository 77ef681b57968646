/*
 * Supplies a ViewPager with fragments from a list replaced through setFragments, which must run
 * before the pager first asks for its count. Because getItemPosition returns POSITION_NONE, each
 * notifyDataSetChanged makes the pager treat every page as gone and request the pages again, so a
 * new list takes effect.
 */
package app.api.service.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class FragmentTabAdapter extends FragmentPagerAdapter {
	private List<Fragment> list;

	public FragmentTabAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setFragments(List<Fragment> list) {
		List<Fragment> previous = this.list;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Out-of-range positions fall back to the first fragment. For example, position 3 of a
		// two-item list returns item 0.
		if (position < list.size()) {
			return list.get(position);
		} else {
			return list.get(0);
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
	 }

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

}
