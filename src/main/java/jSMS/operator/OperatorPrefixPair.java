/*
 * Describes which phone numbers a route accepts, as a set of DDD strings and a set of number
 * prefixes, each built from one int, an inclusive int range, or a given array. isSupported accepts
 * a contact when its DDD equals any entry and its phone number starts with any prefix.
 */
package jSMS.operator;

import jSMS.contact.ContactEntry;

import java.io.Serializable;

public class OperatorPrefixPair implements Serializable {
  private static final long serialVersionUID = 1L;

  private String[] dddArray;

  private String[] prefixArray;

  public OperatorPrefixPair(int ddd, int prefix) {
    dddArray = new String[] { String.valueOf(ddd) };
    prefixArray = new String[] { String.valueOf(prefix) };
  }

  public OperatorPrefixPair(int ddd, int startPrefix, int endPrefix) {
    dddArray = new String[] { String.valueOf(ddd) };
    prefixArray = generateBoundedArray(startPrefix, endPrefix);
  }

  public OperatorPrefixPair(int startDDD, int endDDD, int startPrefix, int endPrefix) {
    dddArray = generateBoundedArray(startDDD, endDDD);
    prefixArray = generateBoundedArray(startPrefix, endPrefix);
  }

  public OperatorPrefixPair(int startDDD, int endDDD, String[] prefix) {
    dddArray = generateBoundedArray(startDDD, endDDD);
    prefixArray = prefix;
  }

  /**
   * Lists every int from start to end inclusive as strings. 11 to 13 gives {"11","12","13"}, start
   * equal to end gives one entry, and end one below start gives an empty array.
   */
  private String[] generateBoundedArray(int start, int end) {
    String[] array = new String[end - start + 1];
    int index = 0;

    for (int i = start; i <= end; i++)
      array[index++] = String.valueOf(i);

    return array;
  }

  public String[] getDddArray() {
    return dddArray;
  }

  public String[] getPrefixArray() {
    return prefixArray;
  }

  public boolean isSupported(ContactEntry contactEntry) {
    for (int i = 0; i < dddArray.length; i++) {
      if (contactEntry.getDDD().equals(dddArray[i])) {
        for (int j = 0; j < prefixArray.length; j++) {
          String prefix = prefixArray[j];

          if (contactEntry.getPhoneNumber().subSequence(0, prefix.length()).equals(prefix))
            return true;
        }
      }
    }

    return false;
  }
}
