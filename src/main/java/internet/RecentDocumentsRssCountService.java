/*
 * Holds the recent RSS-document count as a string, not a number, so callers must parse it.
 */
package internet;

public class RecentDocumentsRssCountService {

    private String cantidadDocumentosRssRecientes;

    public String getCantidadDocumentosRssRecientes() {
        return cantidadDocumentosRssRecientes;
    }

    public void setCantidadDocumentosRssRecientes(String cantidadDocumentosRssRecientes) {
        this.cantidadDocumentosRssRecientes = cantidadDocumentosRssRecientes;
    }
}
