/*
 * Reads IAB TCF consent values stored in SharedPreferences and decides whether each advertising
 * purpose may be used. The constructor snapshots integers, strings and per-purpose publisher
 * restrictions into final fields, turning missing or wrong-typed values into -1 or the empty
 * string. isAllowed combines a purpose's fixed legal basis, its publisher restriction and the
 * stored vendor and purpose strings, delegating to checkVendorConsent or checkLegitimateInterest.
 * Along the way the checks write a digit character per purpose into statusChars, the only mutable
 * state, which all the check methods share.
 */
package unnamed;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Iterator;

public final class TcfConsent {
  /**
   * Built once from the 24 names listed in the static block.
   */
  public static final KeySet TCF_KEYS;
  /**
   * Fixed map of seven purposes to their legal basis, built in the constructor. A purpose missing
   * from it is never allowed.
   */
  public final PurposeMap legalBasisByPurpose;
  public final String publisherCc;
  public final boolean vendorLegitimateInterest;
  public final boolean hasTcString;
  public final int cmpSdkId;
  public final int policyVersion;
  public final PurposeMap publisherRestrictions;
  public final String purposeConsents;
  public final String purposeLegitimateInterests;
  // Status code per purpose, indexed by purposeIndex().
  public final char[] statusChars = new char[5];
  /**
   * Holds the single code "CH", which is compared with the stored publisher country when purpose
   * one treatment applies.
   */
  public final SingletonSet regionCode;
  public final boolean vendorConsent;
  public final int purposeOneTreatment;
  public final int advertiserConsentMode;
  public final int gdprApplies;

  static {
    String[] trailingKeys = {"Purpose7", "CmpSdkID", "PublisherCC", "PublisherRestrictions1", "PublisherRestrictions3",
        "PublisherRestrictions4", "PublisherRestrictions7", "AuthorizePurpose1", "AuthorizePurpose3",
        "AuthorizePurpose4", "AuthorizePurpose7", "PurposeDiagnostics"};
    // Twelve names are set here and the other twelve are copied from trailingKeys at offset 12,
    // filling all 24 slots before the null check.
    Object[] keys = new Object[24];
    keys[0] = "Version";
    keys[1] = "GoogleConsent";
    keys[2] = "VendorConsent";
    keys[3] = "VendorLegitimateInterest";
    keys[4] = "gdprApplies";
    keys[5] = "EnableAdvertiserConsentMode";
    keys[6] = "PolicyVersion";
    keys[7] = "PurposeConsents";
    keys[8] = "PurposeOneTreatment";
    keys[9] = "Purpose1";
    keys[10] = "Purpose3";
    keys[11] = "Purpose4";
    System.arraycopy(trailingKeys, 0, keys, 12, 12);
    ArrayChecks.checkElementsNotNull(24, keys);
    TCF_KEYS = KeySets.construct(24, keys);
  }

  public TcfConsent(SharedPreferences sharedPreferences) {
    Object[] purposeMapArrays = new Object[14];
    purposeMapArrays[0] = TcfPurpose.IAB_TCF_PURPOSE_STORE_AND_ACCESS_INFORMATION_ON_A_DEVICE;
    purposeMapArrays[1] = LegalBasis.CONSENT;
    purposeMapArrays[2] = TcfPurpose.IAB_TCF_PURPOSE_SELECT_BASIC_ADS;
    purposeMapArrays[3] = LegalBasis.FLEXIBLE_LEGITIMATE_INTEREST;
    purposeMapArrays[4] = TcfPurpose.IAB_TCF_PURPOSE_CREATE_A_PERSONALISED_ADS_PROFILE;
    purposeMapArrays[5] = LegalBasis.CONSENT;
    purposeMapArrays[6] = TcfPurpose.IAB_TCF_PURPOSE_SELECT_PERSONALISED_ADS;
    purposeMapArrays[7] = LegalBasis.CONSENT;
    purposeMapArrays[8] = TcfPurpose.IAB_TCF_PURPOSE_MEASURE_AD_PERFORMANCE;
    purposeMapArrays[9] = LegalBasis.FLEXIBLE_LEGITIMATE_INTEREST;
    purposeMapArrays[10] = TcfPurpose.IAB_TCF_PURPOSE_APPLY_MARKET_RESEARCH_TO_GENERATE_AUDIENCE_INSIGHTS;
    purposeMapArrays[11] = LegalBasis.FLEXIBLE_LEGITIMATE_INTEREST;
    purposeMapArrays[12] = TcfPurpose.IAB_TCF_PURPOSE_DEVELOP_AND_IMPROVE_PRODUCTS;
    purposeMapArrays[13] = LegalBasis.FLEXIBLE_LEGITIMATE_INTEREST;
    // Seven purpose and basis pairs, interleaved as key then value in the 14-slot array.
    PurposeMap purposeMap = PurposeMap.create(7, purposeMapArrays, null);
    this.regionCode = new SingletonSet("CH");
    this.legalBasisByPurpose = purposeMap;
    this.hasTcString = sharedPreferences.contains("IABTCF_TCString");
    // Each integer is read with default -1. A value stored under another type also becomes -1,
    // because the ClassCastException is caught.
    int cmpSdkId = -1;
    try {
      cmpSdkId = sharedPreferences.getInt("IABTCF_CmpSdkID", -1);
    } catch (ClassCastException e) {
    }
    this.cmpSdkId = cmpSdkId;
    int policyVersion = -1;
    try {
      policyVersion = sharedPreferences.getInt("IABTCF_PolicyVersion", -1);
    } catch (ClassCastException e) {
    }
    this.policyVersion = policyVersion;
    int gdprApplies = -1;
    try {
      gdprApplies = sharedPreferences.getInt("IABTCF_gdprApplies", -1);
    } catch (ClassCastException e) {
    }
    this.gdprApplies = gdprApplies;
    int purposeOneTreatment = -1;
    try {
      purposeOneTreatment = sharedPreferences.getInt("IABTCF_PurposeOneTreatment", -1);
    } catch (ClassCastException e) {
    }
    this.purposeOneTreatment = purposeOneTreatment;
    int advertiserConsentMode = -1;
    try {
      advertiserConsentMode = sharedPreferences.getInt("IABTCF_EnableAdvertiserConsentMode", -1);
    } catch (ClassCastException e) {
    }
    this.advertiserConsentMode = advertiserConsentMode;
    this.publisherCc = readStringPref(sharedPreferences, "IABTCF_PublisherCC");
    RestrictionBuilder restrictionBuilder = new RestrictionBuilder(4);
    // Builds the key-set view of the purpose map on first use and caches it on the map so later
    // callers reuse it.
    PurposeSet purposeSet = (PurposeSet) this.legalBasisByPurpose.cachedKeySet;
    if (purposeSet == null) {
      PurposeFilter purposeFilter = new PurposeFilter(this.legalBasisByPurpose.entries, 0, this.legalBasisByPurpose.size);
      purposeSet = new PurposeSet(this.legalBasisByPurpose, purposeFilter);
      this.legalBasisByPurpose.cachedKeySet = purposeSet;
    }
    Iterator iterator = purposeSet.keyIterator();
    while (true) {
      boolean isFirst = iterator.hasNext();
      if (!isFirst) {
        break;
      }
      TcfPurpose tcfPurpose = (TcfPurpose) iterator.next();
      int purposeId = tcfPurpose.getId();
      int length = String.valueOf(purposeId).length();
      // The capacity covers the 28-character prefix plus the digits of the id; id 7 gives
      // "IABTCF_PublisherRestrictions7".
      StringBuilder stringBuilder = new StringBuilder(length + 28);
      stringBuilder.append("IABTCF_PublisherRestrictions");
      stringBuilder.append(purposeId);
      String pref = readStringPref(sharedPreferences, stringBuilder.toString());
      RestrictionType type = RestrictionType.PURPOSE_RESTRICTION_UNDEFINED;
      // Reads the character at index 754, and a missing, empty or shorter string leaves the
      // restriction undefined. Digit 0 means not allowed, as does a non-digit (Character.digit
      // returns -1) or a digit above the enum's value count. Digit 1 requires consent, 2 requires
      // legitimate interest, and other in-range digits stay undefined.
      if (!TextUtils.isEmpty(pref)) {
        if (pref.length() >= 755) {
          char c = pref.charAt(754);
          int digit = Character.digit(c, 10);
          RestrictionType notAllowedRestriction = RestrictionType.PURPOSE_RESTRICTION_NOT_ALLOWED;
          if (digit >= 0 && digit <= RestrictionType.values().length) {
            if (digit != 0) {
              if (digit != 1) {
                if (digit == 2) {
                  type = RestrictionType.PURPOSE_RESTRICTION_REQUIRE_LEGITIMATE_INTEREST;
                }
              } else {
                type = RestrictionType.PURPOSE_RESTRICTION_REQUIRE_CONSENT;
              }
            } else {
              type = notAllowedRestriction;
            }
          } else {
            type = notAllowedRestriction;
          }
        }
      }
      restrictionBuilder.put(tcfPurpose, type);
    }
    this.publisherRestrictions = restrictionBuilder.build(true);
    this.purposeConsents = readStringPref(sharedPreferences, "IABTCF_PurposeConsents");
    String vendorConsents = readStringPref(sharedPreferences, "IABTCF_VendorConsents");
    // vendorConsent is true only when the character at index 754 is '1', and an empty or shorter
    // string gives false. The same rule sets vendorLegitimateInterest below.
    if (!TextUtils.isEmpty(vendorConsents)) {
      if (vendorConsents.length() >= 755) {
        char c = vendorConsents.charAt(754);
        this.vendorConsent = (c == '1');
      } else {
        this.vendorConsent = false;
      }
    } else {
      this.vendorConsent = false;
    }
    this.purposeLegitimateInterests = readStringPref(sharedPreferences, "IABTCF_PurposeLegitimateInterests");
    String vendorLegitimateInterests = readStringPref(sharedPreferences, "IABTCF_VendorLegitimateInterests");
    if (!TextUtils.isEmpty(vendorLegitimateInterests)) {
      boolean c;
      if (vendorLegitimateInterests.length() >= 755) {
        char c2 = vendorLegitimateInterests.charAt(754);
        c = c2 == '1';
      } else {
        c = false;
      }
      this.vendorLegitimateInterest = c;
    } else {
      this.vendorLegitimateInterest = false;
    }
    // purposeIndex never returns 0, so this is the only write to slot 0.
    this.statusChars[0] = '2';
  }

  /**
   * Returns the stored string, or "" when the key is absent or holds another type.
   */
  public static String readStringPref(SharedPreferences sharedPreferences, String pref) {
    String string;
    try {
      string = sharedPreferences.getString(pref, "");
    } catch (ClassCastException e) {
      string = "";
    }
    return string;
  }

  /**
   * Maps four purposes to status slots 1-4, and any other purpose gets -1. Every write to
   * statusChars checks for a positive index, so those other purposes leave no trace.
   */
  public static final int purposeIndex(TcfPurpose tcfPurpose) {
    if (tcfPurpose == TcfPurpose.IAB_TCF_PURPOSE_STORE_AND_ACCESS_INFORMATION_ON_A_DEVICE) {
      return 1;
    }
    if (tcfPurpose == TcfPurpose.IAB_TCF_PURPOSE_CREATE_A_PERSONALISED_ADS_PROFILE) {
      return 2;
    }
    if (tcfPurpose == TcfPurpose.IAB_TCF_PURPOSE_SELECT_PERSONALISED_ADS) {
      return 3;
    }
    return tcfPurpose == TcfPurpose.IAB_TCF_PURPOSE_MEASURE_AD_PERFORMANCE ? 4 : -1;
  }

  public final boolean isAllowed(TcfPurpose tcfPurpose) {
    int index = purposeIndex(tcfPurpose);
    // Unless gdprApplies and advertiserConsentMode are both 1, the slot is set to '2' first. Every
    // later write skips a slot holding '2', so then no other status is recorded. With both at 1,
    // each exit writes a digit: a not-allowed restriction, for example, writes '3' (51) and
    // returns false.
    if (index > 0 && !(this.gdprApplies == 1 && this.advertiserConsentMode == 1)) {
      this.statusChars[index] = '2';
    }
    int status = 51;
    RestrictionType firstRestriction = this.getRestriction(tcfPurpose);
    RestrictionType notAllowedRestriction = RestrictionType.PURPOSE_RESTRICTION_NOT_ALLOWED;
    if (firstRestriction == notAllowedRestriction) {
      if (index > 0 && this.statusChars[index] != '2') {
        this.statusChars[index] = (char) status;
      }
      return false;
    }
    if (tcfPurpose == TcfPurpose.IAB_TCF_PURPOSE_STORE_AND_ACCESS_INFORMATION_ON_A_DEVICE) {
      // Purpose 1 is allowed outright, recording '1', when purpose one treatment is 1 and the
      // publisher country equals the region code.
      if (this.purposeOneTreatment == 1 && this.regionCode.element.equals(this.publisherCc)) {
        if (index > 0 && this.statusChars[index] != '2') {
          this.statusChars[index] = (char) 49;
        }
        return true;
      }
    }
    PurposeMap purposeMap = this.legalBasisByPurpose;
    boolean containsKey = purposeMap.containsKey(tcfPurpose);
    if (!containsKey) {
      if (index > 0 && this.statusChars[index] != '2') {
        this.statusChars[index] = (char) 48;
      }
      return false;
    }
    LegalBasis legalBasis = (LegalBasis) purposeMap.get(tcfPurpose);
    if (legalBasis != null) {
      // Ordinals 0 and 1 use the vendor consent and legitimate interest checks respectively,
      // unless the restriction demands the other basis, which refuses with '8'. Ordinal 2 uses
      // legitimate interest only when the restriction requires it and consent otherwise. Ordinal 3
      // uses consent only when required and legitimate interest otherwise. Any other ordinal
      // refuses with '0'.
      int ordinal = legalBasis.ordinal();

      RestrictionType publisherPact;
      switch (ordinal) {
        case 0:
          RestrictionType firstPublisherPactType = RestrictionType.PURPOSE_RESTRICTION_REQUIRE_LEGITIMATE_INTEREST;
          RestrictionType lastPublisherPactType = this.getRestriction(tcfPurpose);
          if (lastPublisherPactType != firstPublisherPactType) {
            boolean isLegit = this.checkVendorConsent(tcfPurpose);
            return isLegit;
          }
          status = 56;
          break;
        case 1:
          publisherPact = this.getRestriction(tcfPurpose);
          if (publisherPact != RestrictionType.PURPOSE_RESTRICTION_REQUIRE_CONSENT) {
            boolean isLegit = this.checkLegitimateInterest(tcfPurpose);
            return isLegit;
          }
          status = 56;
          break;
        case 2:
          RestrictionType element5 = this.getRestriction(tcfPurpose);
          RestrictionType element2 = RestrictionType.PURPOSE_RESTRICTION_REQUIRE_LEGITIMATE_INTEREST;
          if (element5 == element2) {
            boolean isLegit = this.checkLegitimateInterest(tcfPurpose);
            return isLegit;
          }
          boolean flag = this.checkVendorConsent(tcfPurpose);
          return flag;
        case 3:
          RestrictionType element6 = this.getRestriction(tcfPurpose);
          RestrictionType element3 = RestrictionType.PURPOSE_RESTRICTION_REQUIRE_CONSENT;
          if (element6 == element3) {
            boolean isLegit = this.checkVendorConsent(tcfPurpose);
            return isLegit;
          }
          boolean isLegit = this.checkLegitimateInterest(tcfPurpose);
          return isLegit;
        default:
          status = 48;
          break;
      }
      if (index > 0 && this.statusChars[index] != '2') {
        this.statusChars[index] = (char) status;
      }
      return false;
    }
    // A null legal basis is refused with status '0'.
    if (index > 0 && this.statusChars[index] != '2') {
      this.statusChars[index] = (char) 48;
    }
    return false;
  }

  /**
   * Returns the restriction parsed in the constructor, or undefined for a purpose the map lacks.
   */
  public final RestrictionType getRestriction(TcfPurpose tcfPurpose) {
    RestrictionType restrictionType;
    RestrictionType firstPurposeRestrictionType = RestrictionType.PURPOSE_RESTRICTION_UNDEFINED;
    PurposeMap purposeMap = this.publisherRestrictions;
    Object objectRestriction = purposeMap.get(tcfPurpose);
    if (objectRestriction != null) {
      restrictionType = (RestrictionType) objectRestriction;
    } else {
      restrictionType = firstPurposeRestrictionType;
    }
    return restrictionType;
  }

  /**
   * Returns two characters: the purpose's consent flag, then its legitimate-interest flag. Each is
   * read at position id-1 and defaults to "0" when its string is empty or too short. Consents
   * "1011", interests "" and id 3 give "10".
   */
  public final String getConsentFlags(TcfPurpose tcfPurpose) {
    String consentFlag = "0";
    if (!TextUtils.isEmpty(this.purposeConsents) && this.purposeConsents.length() >= tcfPurpose.getId()) {
      char purposeFlag = this.purposeConsents.charAt(tcfPurpose.getId() - 1);
      consentFlag = String.valueOf(purposeFlag);
    }
    String interestFlag = "0";
    if (!TextUtils.isEmpty(this.purposeLegitimateInterests) && this.purposeLegitimateInterests.length() >= tcfPurpose.getId()) {
      char charAtPosition = this.purposeLegitimateInterests.charAt(tcfPurpose.getId() - 1);
      interestFlag = String.valueOf(charAtPosition);
    }
    String valueOf = String.valueOf(consentFlag);
    String valueOf1 = String.valueOf(interestFlag);
    String result;
    if (valueOf1.length() != 0) {
      result = valueOf.concat(valueOf1);
    } else {
      result = new String(valueOf);
    }
    return result;
  }

  /**
   * Refuses and records '4' when the vendor has no consent. Otherwise the purpose consent
   * character at id-1 decides: '1' records '1' and allows, while anything else records '6'. A
   * string shorter than the id records '0'.
   */
  public final boolean checkVendorConsent(TcfPurpose tcfPurpose) {
    int purposeIndex = purposeIndex(tcfPurpose);
    int status = 52;
    if (!this.vendorConsent) {
      if (purposeIndex > 0 && this.statusChars[purposeIndex] != '2') {
        this.statusChars[purposeIndex] = (char) status;
      }
      return false;
    }
    String s = this.purposeConsents;
    int length = s.length();
    if (length >= tcfPurpose.getId()) {
      int position = tcfPurpose.getId() - 1;
      char charAtPosition = s.charAt(position);
      boolean consented = (charAtPosition == '1');
      if (purposeIndex > 0 && this.statusChars[purposeIndex] != '2') {
        this.statusChars[purposeIndex] = (char) (charAtPosition != '1' ? 54 : 49);
      }
      return consented;
    }
    if (purposeIndex > 0 && this.statusChars[purposeIndex] != '2') {
      this.statusChars[purposeIndex] = (char) 48;
    }
    return false;
  }

  /**
   * Mirrors checkVendorConsent for legitimate interest. It records '5' without vendor legitimate
   * interest, '1' or '7' from the purpose character, and '0' when the string is too short.
   */
  public final boolean checkLegitimateInterest(TcfPurpose tcfPurpose) {
    int index = purposeIndex(tcfPurpose);
    int status = 53;
    if (!this.vendorLegitimateInterest) {
      if (index > 0 && this.statusChars[index] != '2') {
        this.statusChars[index] = (char) status;
      }
      return false;
    }
    String s = this.purposeLegitimateInterests;
    int length = s.length();
    if (length >= tcfPurpose.getId()) {
      int position = tcfPurpose.getId() - 1;
      char charAtPosition = s.charAt(position);
      boolean legitimate = (charAtPosition == '1');
      if (index > 0 && this.statusChars[index] != '2') {
        this.statusChars[index] = (char) (charAtPosition != '1' ? 55 : 49);
      }
      return legitimate;
    }
    if (index > 0 && this.statusChars[index] != '2') {
      this.statusChars[index] = (char) 48;
    }
    return false;
  }
}
