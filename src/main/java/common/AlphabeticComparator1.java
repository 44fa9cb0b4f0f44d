/*
 * Orders BoardClass objects by their lowercased toString text, so sorting ignores letter case.
 */
package common;

import java.util.Comparator;

@SuppressWarnings({ "unchecked", "rawtypes" })
class AlphabeticComparator1 implements Comparator {

	  public int compare(Object o1, Object o2) {

	    BoardClass s1 = (BoardClass) o1;
	    BoardClass s2 = (BoardClass) o2;

	    return s1.toString().toLowerCase().compareTo(s2.toString().toLowerCase());

	  }
}
