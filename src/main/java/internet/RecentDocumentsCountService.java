/*
 * Holds the recent-document count as a string, not a number, so callers must parse it.
 */
package internet;

public class RecentDocumentsCountService {

    private String cantidadDocumentosRecientes;

    public String getCantidadDocumentosRecientes() {
        return cantidadDocumentosRecientes;
    }

    public void setCantidadDocumentosRecientes(String cantidadDocumentosRecientes) {
        this.cantidadDocumentosRecientes = cantidadDocumentosRecientes;
    }
}
