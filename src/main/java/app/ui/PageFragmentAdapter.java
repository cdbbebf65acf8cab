package app.ui;

import androidx.fragment.app.f0;
import androidx.fragment.app.r1;
import androidx.fragment.app.x1;

import java.util.List;

/**
 * Serves the page list given at construction by position; the list is held, not copied.
 */
public class PageFragmentAdapter extends x1
{
	private List pages;

  public PageFragmentAdapter(r1 mg, List fragments)
  {
    super(mg);
    pages = fragments;
  }

  @Override
  public int c()
  {
      return pages.size();
  }

  @Override
  public f0 m(int position)
  {
      return (f0)this.pages.get(position);
  }


}
