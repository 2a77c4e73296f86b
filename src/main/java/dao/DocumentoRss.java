/*
 * Maps rows of the documento_rss table through OrmLite and also acts as the gateway that reads,
 * inserts and clears them, with every database call going through the DatabaseManager cached by
 * getDatabaseManager. Inserts are deduplicated by document name alone, so a later item with the
 * same name keeps the first row's data. Failures are printed and turned into the method's default
 * result: an empty list, a blank instance or -1. The context can be attached after construction
 * through setContext, but it must be in place before the first database call.
 */
package dao;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "documento_rss")
public class DocumentoRss implements Serializable {
    private static final long serialVersionUID = -222864132114757024L;

    /**
     * Generated by the database on create and written back into the object, which is where
     * insertDocumentRss reads the new id.
     */
    @DatabaseField(columnName = "id_documento_rss", generatedId = true)
    private int idDocumentoRss;
    /**
     * Cached helper, transient and without a DatabaseField, so it is neither serialized nor
     * persisted.
     */
    private transient DatabaseManager databaseManager = null;
    /**
     * Used only when the helper is first fetched; instances returned by queries carry null here.
     */
    private transient Context context;

    @DatabaseField(columnName = "nombre_documento")
    private String nombreDocumento;

    @DatabaseField(columnName = "resumen_descargado_documento")
    private String resumenDescargadoDocumento;

    @DatabaseField(columnName = "fecha_publicacion_documento")
    private String fechaPublicacionDocumento;

    @DatabaseField(columnName = "fecha_descarga_documento")
    private String fechaDescargaDocumento;

    @DatabaseField(columnName = "url_documento")
    private String urlDocumento;

    /**
     * No-argument constructor that OrmLite uses to build row objects on read.
     */
    public DocumentoRss() {
    }

    public DocumentoRss(Context context) {
        this.context = context;
    }

    /**
     * Sets the fields in memory only; nothing is written until a Dao create runs.
     */
    public DocumentoRss(String nombreDocumento, String resumenDescargadoDocumento, String fechaPublicacionDocumento, String fechaDescargaDocumento, String urlDocumento) {
        this.nombreDocumento = nombreDocumento;
        this.resumenDescargadoDocumento = resumenDescargadoDocumento;
        this.fechaPublicacionDocumento = fechaPublicacionDocumento;
        this.fechaDescargaDocumento = fechaDescargaDocumento;
        this.urlDocumento = urlDocumento;
    }

    public int getIdDocumentoRss() {
        return idDocumentoRss;
    }

    public String getNombreDocumento() {
        return nombreDocumento;
    }

    public String getResumenDescargadoDocumento() {
        return resumenDescargadoDocumento;
    }

    public String getFechaPublicacionDocumento() {
        return fechaPublicacionDocumento;
    }

    public String getFechaDescargaDocumento() {
        return fechaDescargaDocumento;
    }

    public String getUrlDocumento() {
        return urlDocumento;
    }

    public Context getContext() {
        return context;
    }

    public void setNombreDocumento(String nombreDocumento) {
        this.nombreDocumento = nombreDocumento;
    }

    public void setResumenDescargadoDocumento(String resumenDescargadoDocumento) {
        this.resumenDescargadoDocumento = resumenDescargadoDocumento;
    }

    public void setFechaPublicacionDocumento(String fechaPublicacionDocumento) {
        this.fechaPublicacionDocumento = fechaPublicacionDocumento;
    }

    public void setFechaDescargaDocumento(String fechaDescargaDocumento) {
        this.fechaDescargaDocumento = fechaDescargaDocumento;
    }

    public void setUrlDocumento(String urlDocumento) {
        this.urlDocumento = urlDocumento;
    }

    /**
     * Has effect only before the first getDatabaseManager call; once the manager is cached, a new
     * context is ignored.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns every stored item, or an empty list on failure; clearDocumentRss reuses it to
     * collect the rows it deletes.
     */
    public List<DocumentoRss> getDocumentsRss() {
        List<DocumentoRss> documentsRss = new ArrayList<DocumentoRss>();
        final DatabaseManager db = getDatabaseManager();
        try {
            final Dao<DocumentoRss, Integer> documentRssDao = db.getDocumentoRssDao();
            documentsRss = documentRssDao.queryForAll();
        } catch (final SQLException e) {
            e.printStackTrace();
        }
        return documentsRss;
    }

    /**
     * Returns null when no row has this id, following OrmLite queryForId, and the blank instance
     * made first if a SQLException occurs.
     */
    public DocumentoRss getDocumentoRss(int idDocumentoRss) {
        DocumentoRss documentoRss = new DocumentoRss();
        final DatabaseManager db = getDatabaseManager();
        try {
            final Dao<DocumentoRss, Integer> documentoRssDao = db.getDocumentoRssDao();
            documentoRss = documentoRssDao.queryForId(idDocumentoRss);
        } catch (final SQLException e) {
            e.printStackTrace();
        }
        return documentoRss;
    }

    /**
     * Matches on the name alone; the first match's id is returned, or -1 when none match or the
     * query fails.
     */
    public int getIdDocumentRssForName(String name) {
        int idDocumentRss = -1;
        final DatabaseManager db = getDatabaseManager();
        try {
            final List<DocumentoRss> documentsRss = db.getDocumentoRssDao().queryForEq("nombre_documento", name);
            if (documentsRss.size() > 0) {
                idDocumentRss = documentsRss.get(0).getIdDocumentoRss();
            }
        } catch (final SQLException e) {
            e.printStackTrace();
        }
        return idDocumentRss;
    }

    /**
     * A row is created only when getIdDocumentRssForName finds no row with this name; an item with
     * the same name but a different date or URL returns the existing id unchanged. It returns -1
     * if the create fails.
     */
    public int insertDocumentRss(String nombreDocumento, String resumenDescargadoDocumento, String fechaPublicacionDocumento, String fechaDescargaDocumento, String urlDocumento) {
        int idDocumentRss = getIdDocumentRssForName(nombreDocumento);
        if (idDocumentRss < 0) {
            DocumentoRss documentoRss = new DocumentoRss();
            final DatabaseManager db = getDatabaseManager();
            try {
                final Dao<DocumentoRss, Integer> documentRssDao = db.getDocumentoRssDao();

                documentoRss.setNombreDocumento(nombreDocumento);
                documentoRss.setResumenDescargadoDocumento(resumenDescargadoDocumento);
                documentoRss.setFechaPublicacionDocumento(fechaPublicacionDocumento);
                documentoRss.setFechaDescargaDocumento(fechaDescargaDocumento);
                documentoRss.setUrlDocumento(urlDocumento);
                // create stores the generated key back into documentoRss, so the next line reads
                // the new id.
                documentRssDao.create(documentoRss);
                idDocumentRss = documentoRss.getIdDocumentoRss();
            } catch (final SQLException e) {
                e.printStackTrace();
            }
        }
        return idDocumentRss;
    }

    /**
     * Loads all rows through getDocumentsRss and then deletes them; if that load fails it returns
     * an empty list, so nothing is deleted.
     */
    public void clearDocumentRss() {
        try {
            final DatabaseManager db = getDatabaseManager();
            final Dao<DocumentoRss, Integer> documentRssDao = db.getDocumentoRssDao();
            documentRssDao.delete(getDocumentsRss());
        } catch (final SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches the helper on first use and keeps it for this instance's later calls.
     */
    public DatabaseManager getDatabaseManager() {
        if (databaseManager == null) {
            databaseManager = OpenHelperManager.getHelper(context, DatabaseManager.class);
        }
        return databaseManager;
    }
}
