/*
 * Supplies pager pages from a list of Fragment objects held by reference, so its current size is
 * the page count and position picks the fragment.
 */
package app.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class PageFragmentAdapter extends FragmentPagerAdapter
{
	private List pages;

  public PageFragmentAdapter(FragmentManager mg, List fragments)
  {
    super(mg);
    pages = fragments;
  }

  @Override
  public int getCount()
  {
      return pages.size();
  }

  @Override
  public Fragment getItem(int position)
  {
      return (Fragment)this.pages.get(position);
  }


}
