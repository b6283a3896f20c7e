package com.quasavex;

import java.util.Date;

/**
 * Class that encapsulates the result of a license query.
 */
public class CDLicenseResult {
    /**
     * Instance attributes
     */
    public String expirationDate;
    /**
     * Only set by the four-argument constructor; with the two-argument one both expiration fields
     * stay null.
     */
    public Date rawExpirationDate;
    public String message;
    public CDLicenseStatus status;

    // Status values
    public enum CDLicenseStatus {activated, expired,  invalid, networkIssue, unknown}

    /**
     * Constructor
     */
    CDLicenseResult(CDLicenseStatus status, String message) {
        // Package-private constructors: only code in com.quasavex can build a result, and status
        // is not checked for null.
        this.status = status;
        this.message = message;
    }

    /**
     * Constructor
     */
    CDLicenseResult(CDLicenseStatus status, String message, String expirationDate, Date rawExpirationDate) {
        this.status = status;
        this.message = message;
        this.expirationDate = expirationDate;
        this.rawExpirationDate = rawExpirationDate;
    }

}  // CDLicenseResult
