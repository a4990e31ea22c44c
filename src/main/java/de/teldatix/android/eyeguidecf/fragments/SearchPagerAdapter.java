/*
 * Builds all pages of the search pager once, in the constructor. It creates one SearchListFragment
 * per category, gives each its type, a localized tab name and the container's query, and counts
 * each with countResults on the calling thread. Only categories with at least one hit become
 * pages, in the fixed order theme, company, talk, product, person, bookmark, brand, info, which
 * differs from the order they are counted in. When nothing matches, a single SearchResultsFragment
 * carrying the query becomes the only page. getItem returns these prebuilt instances, so a new
 * query needs a new adapter.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.data.model.ItemType;

import java.util.ArrayList;

class SearchPagerAdapter extends FragmentStatePagerAdapter
{
    final SearchFragment container;
    /**
     * Holds the SearchListFragment or SearchResultsFragment instances shown, fixed once the
     * constructor ends.
     */
    private ArrayList pages;
    
    public SearchPagerAdapter(SearchFragment searchFragment, FragmentManager fragmentManager)
    {
        super(fragmentManager);
        pages = new ArrayList();
        container = searchFragment;
        SearchListFragment themeList = new SearchListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", ItemType.THEME.ordinal());
        bundle.putString("name", EyeGuideCFApp.getInstance().getString(R.string.themes_text));
        bundle.putString("query", container.query);
        // SearchListFragment reads type, name and query inside setArguments, which the
        // countResults calls below depend on.
        themeList.setArguments(bundle);
        SearchListFragment companyList = new SearchListFragment();
        bundle = new Bundle();
        bundle.putInt("type", ItemType.COMPANY.ordinal());
        bundle.putString("name", EyeGuideCFApp.getInstance().getString(R.string.companies_text));
        bundle.putString("query", container.query);
        companyList.setArguments(bundle);
        SearchListFragment talkList = new SearchListFragment();
        bundle = new Bundle();
        bundle.putInt("type", ItemType.TALK.ordinal());
        bundle.putString("name", EyeGuideCFApp.getInstance().getString(R.string.talks_text));
        bundle.putString("query", container.query);
        talkList.setArguments(bundle);
        SearchListFragment productList = new SearchListFragment();
        bundle = new Bundle();
        bundle.putInt("type", ItemType.PRODUCT.ordinal());
        bundle.putString("name", EyeGuideCFApp.getInstance().getString(R.string.products_text));
        bundle.putString("query", container.query);
        productList.setArguments(bundle);
        SearchListFragment personList = new SearchListFragment();
        bundle = new Bundle();
        bundle.putInt("type", ItemType.PERSON.ordinal());
        bundle.putString("name", EyeGuideCFApp.getInstance().getString(R.string.persons_text));
        bundle.putString("query", container.query);
        personList.setArguments(bundle);
        SearchListFragment bookmarkList = new SearchListFragment();
        bundle = new Bundle();
        bundle.putInt("type", ItemType.BOOKMARK.ordinal());
        bundle.putString("name", EyeGuideCFApp.getInstance().getString(R.string.search_contents_text));
        bundle.putString("query", container.query);
        bookmarkList.setArguments(bundle);
        SearchListFragment brandList = new SearchListFragment();
        bundle = new Bundle();
        bundle.putInt("type", ItemType.BRAND.ordinal());
        bundle.putString("name", EyeGuideCFApp.getInstance().getString(R.string.brands_text));
        bundle.putString("query", container.query);
        brandList.setArguments(bundle);
        SearchListFragment infoList = new SearchListFragment();
        bundle = new Bundle();
        bundle.putInt("type", ItemType.INFO.ordinal());
        bundle.putString("name", EyeGuideCFApp.getInstance().getString(R.string.infos_text));
        bundle.putString("query", container.query);
        infoList.setArguments(bundle);
        // Each count runs its category's full query synchronously and then closes the cursor. A
        // count of -1 (no search ran) and a count of 0 both drop the page.
        int themeCount = themeList.countResults();
        int companyCount = companyList.countResults();
        int talkCount = talkList.countResults();
        int productCount = productList.countResults();
        int bookmarkCount = bookmarkList.countResults();
        int personCount = personList.countResults();
        int brandCount = brandList.countResults();
        int infoCount = infoList.countResults();
        if (themeCount > 0)
        {
            pages.add(themeList);
        }
        if (companyCount > 0)
        {
            pages.add(companyList);
        }
        if (talkCount > 0)
        {
            pages.add(talkList);
        }
        if (productCount > 0)
        {
            pages.add(productList);
        }
        if (personCount > 0)
        {
            pages.add(personList);
        }
        if (bookmarkCount > 0)
        {
            pages.add(bookmarkList);
        }
        if (brandCount > 0)
        {
            pages.add(brandList);
        }
        if (infoCount > 0)
        {
            pages.add(infoList);
        }
        // The fallback page keeps getCount above zero.
        if (pages.isEmpty())
        {
            SearchResultsFragment resultsFragment = new SearchResultsFragment();
            bundle = new Bundle();
            bundle.putString("query", container.query);
            resultsFragment.setArguments(bundle);
            pages.add(resultsFragment);
        }
    }

    @Override
    public int getCount()
    {
        return pages.size();
    }

    @Override
    public Fragment getItem(int i)
    {
        // Returns the prebuilt fragment instead of creating a new one.
        return (Fragment)pages.get(i);
    }

    @Override
    public CharSequence getPageTitle(int i)
    {
        Fragment fragment = (Fragment)pages.get(i);
        // The tab title is the category name for a list page, or the last query for the fallback
        // page.
        if (fragment instanceof SearchListFragment)
        {
            return ((SearchListFragment)fragment).getTitle();
        }
        if (fragment instanceof SearchResultsFragment)
        {
            return ((SearchResultsFragment)fragment).getLastQuery();
        } else
        {
            return "";
        }
    }
}
