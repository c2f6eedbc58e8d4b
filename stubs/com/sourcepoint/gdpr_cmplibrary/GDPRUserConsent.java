// Stand-in for the consent platform's user consent (see GDPRConsentLib): the lists its callers
// read, empty, as nothing is accepted.
package com.sourcepoint.gdpr_cmplibrary;

import java.util.ArrayList;

public class GDPRUserConsent {

  public ArrayList<String> acceptedVendors = new ArrayList<>();
  public ArrayList<String> acceptedCategories = new ArrayList<>();
  public ArrayList<String> specialFeatures = new ArrayList<>();
  public ArrayList<String> legIntCategories = new ArrayList<>();
}
