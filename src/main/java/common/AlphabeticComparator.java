/*
 * Orders StationInfo objects by user name after lowercasing both names, so letter case is ignored;
 * other types cause a ClassCastException.
 */
package common;

import java.util.Comparator;

@SuppressWarnings({ "unchecked", "rawtypes" })
class AlphabeticComparator implements Comparator {

	  public int compare(Object o1, Object o2) {

	    StationInfo s1 = (StationInfo) o1;
	    StationInfo s2 = (StationInfo) o2;

	    return s1.getUserName().toLowerCase().compareTo(s2.getUserName().toLowerCase());

	  }
}
