/*
 * Holds one entry of the list that getDocumentsRssService returns. It keeps the name, description,
 * publish date, download date and URL as strings under documentRss-prefixed names. It has the same
 * fields as DocumentService except the tags. Each setter stores its argument exactly as given, so
 * dates stay unparsed text and unset values stay null.
 */
package internet;

public class DocumentRssService {

    private String documentRssServiceName;
    private String documentRssServiceDescription;
    /**
     * The publish date is held as text, so comparing or sorting dates is left to the reader of
     * this object.
     */
    private String documentRssServicePublishDate;
    private String documentRssServiceNameDownloadDate;
    private String documentRssServiceUrl;

    public String getDocumentRssServiceName() {
        return documentRssServiceName;
    }

    public void setDocumentRssServiceName(String documentRssServiceName) {
        this.documentRssServiceName = documentRssServiceName;
    }

    public String getDocumentRssServiceDescription() {
        return documentRssServiceDescription;
    }

    public void setDocumentRssServiceDescription(String documentRssServiceDescription) {
        this.documentRssServiceDescription = documentRssServiceDescription;
    }

    public String getDocumentRssServicePublishDate() {
        return documentRssServicePublishDate;
    }

    public void setDocumentRssServicePublishDate(String documentRssServicePublishDate) {
        this.documentRssServicePublishDate = documentRssServicePublishDate;
    }

    public String getDocumentRssServiceNameDownloadDate() {
        return documentRssServiceNameDownloadDate;
    }

    public void setDocumentRssServiceNameDownloadDate(String documentRssServiceNameDownloadDate) {
        this.documentRssServiceNameDownloadDate = documentRssServiceNameDownloadDate;
    }

    public String getDocumentRssServiceUrl() {
        return documentRssServiceUrl;
    }

    public void setDocumentRssServiceUrl(String documentRssServiceUrl) {
        this.documentRssServiceUrl = documentRssServiceUrl;
    }

}
