// Stand-in for the consent platform's error type (see GDPRConsentLib); the stand-in raises none.
package com.sourcepoint.gdpr_cmplibrary;

public class ConsentLibException extends Exception {
}
