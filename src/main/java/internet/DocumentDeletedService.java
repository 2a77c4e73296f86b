/*
 * Holds one entry of the list that getDocumentsDeletedService returns. It has the same name,
 * description, publish date, download date and URL strings as DocumentService, with a deletion
 * date where DocumentService has tags. Every value, dates included, is kept as plain text and is
 * not parsed or checked. Any format in the response passes through unchanged, and a value that is
 * never set stays null.
 */
package internet;

public class DocumentDeletedService {


    private String documentServiceName;
    private String documentServiceDescription;
    private String documentServicePublishDate;
    /**
     * The name is used as it stands, and its getter and setter carry the same name.
     */
    private String documentServiceNameDownloadDate;
    private String documentServiceUrl;
    /**
     * This is the only field DocumentService lacks. It takes the place DocumentService gives to
     * documentServiceTags.
     */
    private String documentServiceDeletedDate;

    public String getDocumentServiceName() {
        return documentServiceName;
    }

    public void setDocumentServiceName(String documentServiceName) {

        this.documentServiceName = documentServiceName;
    }

    public String getDocumentServiceDescription() {
        return documentServiceDescription;
    }

    public void setDocumentServiceDescription(String documentServiceDescription) {

        this.documentServiceDescription = documentServiceDescription;
    }

    public String getDocumentServicePublishDate() {
        return documentServicePublishDate;
    }

    public void setDocumentServicePublishDate(String documentServicePublishDate) {

        this.documentServicePublishDate = documentServicePublishDate;
    }

    public String getDocumentServiceNameDownloadDate() {
        return documentServiceNameDownloadDate;
    }

    public void setDocumentServiceNameDownloadDate(String documentServiceNameDownloadDate) {
        this.documentServiceNameDownloadDate = documentServiceNameDownloadDate;
    }

    public String getDocumentServiceUrl() {
        return documentServiceUrl;
    }

    public void setDocumentServiceUrl(String documentServiceUrl) {
        this.documentServiceUrl = documentServiceUrl;
    }

    public String getDocumentServiceDeletedDate() {
        return documentServiceDeletedDate;
    }

    public void setDocumentServiceDeletedDate(String documentServiceDeletedDate) {
        this.documentServiceDeletedDate = documentServiceDeletedDate;
    }
}
