/*
 * Maps tags in the etiqueta_documento table through OrmLite, each row holding a tag name and a
 * reference to a Documento, and also acts as the gateway that lists, looks up, inserts and deletes
 * them. A tag is unique per pair of name and document: insertDocumentTag asks
 * getIdDocumentTagForName first and creates a row only when that returns -1, loading the Documento
 * to link through its getDocumentForId. Queries by document filter on the
 * id_documento_etiqueta_documento column, and every method prints any SQLException and returns its
 * default value instead.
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

@DatabaseTable(tableName = "etiqueta_documento")
public class EtiquetaDocumento implements Serializable {
    private static final long serialVersionUID = -222864131214757079L;

    @DatabaseField(columnName = "id_etiqueta_documento", generatedId = true)
    private int idEtiquetaDocumento;
    /**
     * Cached helper, transient and not a column, set on the first getDatabaseManager call.
     */
    private transient DatabaseManager databaseManager = null;
    private transient Context context;

    @DatabaseField(columnName = "nombre_etiqueta_documento")
    private String nombreEtiquetaDocumento;

    /**
     * Stored as the linked Documento's id in this column; foreignAutoRefresh makes OrmLite load
     * the full Documento whenever a tag is read. It is nullable, so a tag may exist without a
     * document.
     */
    @DatabaseField(canBeNull = true, columnName = "id_documento_etiqueta_documento", foreign = true, foreignAutoRefresh = true)
    private Documento documentoEtiquetaDocumento;


    /**
     * No-argument constructor used by OrmLite when it builds tags from query results.
     */
    public EtiquetaDocumento() {
    }

    public EtiquetaDocumento(Context context) {
        this.context = context;
    }

    public EtiquetaDocumento(String nombreEtiquetaDocumento, Documento documentoEtiquetaDocumento) {
        this.nombreEtiquetaDocumento = nombreEtiquetaDocumento;
        this.documentoEtiquetaDocumento = documentoEtiquetaDocumento;
    }

    public int getIdEtiquetaDocumento() {
        return idEtiquetaDocumento;
    }

    public String getNombreEtiquetaDocumento() {
        return nombreEtiquetaDocumento;
    }

    public Documento getDocumentoEtiquetaDocumento() {
        return documentoEtiquetaDocumento;
    }

    public void setNombreEtiquetaDocumento(String nombreEtiquetaDocumento) {
        this.nombreEtiquetaDocumento = nombreEtiquetaDocumento;
    }

    public void setDocumentoEtiquetaDocumento(Documento documentoEtiquetaDocumento) {
        this.documentoEtiquetaDocumento = documentoEtiquetaDocumento;
    }

    public List<EtiquetaDocumento> getDocumentsTag() {
        List<EtiquetaDocumento> documentsTag = new ArrayList<EtiquetaDocumento>();
        final DatabaseManager db = getDatabaseManager();
        try {
            final Dao<EtiquetaDocumento, Integer> documentsTagDao = db.getEtiquetaDocumentoDao();
            documentsTag = documentsTagDao.queryForAll();
        } catch (final SQLException e) {
            e.printStackTrace();
        }
        return documentsTag;
    }

    /**
     * Returns every tag attached to the given document id, or an empty list when there are none or
     * the query fails.
     */
    public List<EtiquetaDocumento> getDocumentsTagDocument(int documentId) {
        List<EtiquetaDocumento> documentsTag = new ArrayList<EtiquetaDocumento>();
        final DatabaseManager db = getDatabaseManager();
        try {
            final Dao<EtiquetaDocumento, Integer> documentsTagDao = db.getEtiquetaDocumentoDao();
            documentsTag = documentsTagDao.queryForEq("id_documento_etiqueta_documento", documentId);
        } catch (final SQLException e) {
            e.printStackTrace();
        }
        return documentsTag;
    }

    /**
     * Returns null when no tag has this id, following OrmLite queryForId, and the blank instance
     * made first on a SQLException.
     */
    public EtiquetaDocumento getDocumentTagForId(int idDocumentTag) {
        EtiquetaDocumento documentTag = new EtiquetaDocumento();
        final DatabaseManager db = getDatabaseManager();
        try {
            final Dao<EtiquetaDocumento, Integer> documentsTagDao = db.getEtiquetaDocumentoDao();
            documentTag = documentsTagDao.queryForId(idDocumentTag);
        } catch (final SQLException e) {
            e.printStackTrace();
        }
        return documentTag;
    }

    /**
     * Both the name and the document must match, so the same tag name on two documents counts as
     * two tags; returns -1 when there is no match.
     */
    public int getIdDocumentTagForName(String name, int idDocument) {
        int idDocumenTag = -1;
        final DatabaseManager db = getDatabaseManager();
        try {
            final Dao<EtiquetaDocumento, Integer> documentsTagDao = db.getEtiquetaDocumentoDao();
            List<EtiquetaDocumento> documents = documentsTagDao.queryBuilder().where().eq("nombre_etiqueta_documento", name).and().eq("id_documento_etiqueta_documento", idDocument).query();
            if (documents.size() > 0) {
                idDocumenTag = documents.get(0).getIdEtiquetaDocumento();
            }
        } catch (final SQLException e) {
            e.printStackTrace();
        }
        return idDocumenTag;
    }

    /**
     * Example: calling insertDocumentTag("x", 5) twice returns the same id the second time, while
     * ("x", 6) creates a new row. It returns -1 if the create fails.
     */
    public int insertDocumentTag(String name, int idDocument) {
        int idDocumentTag = getIdDocumentTagForName(name, idDocument);
        if (idDocumentTag < 0) {
            final DatabaseManager db = getDatabaseManager();
            try {
                Documento document = new Documento();
                // Whatever Documento this lookup returns is linked as it is, and the tag row
                // stores that document's id in the foreign column.
                document = document.getDocumentForId(idDocument);
                EtiquetaDocumento documentTag = new EtiquetaDocumento();
                documentTag.setNombreEtiquetaDocumento(name);
                documentTag.setDocumentoEtiquetaDocumento(document);
                final Dao<EtiquetaDocumento, Integer> documentsTagDao = db.getEtiquetaDocumentoDao();
                // create writes the tag and stores its generated key back, which the next line
                // reads.
                documentsTagDao.create(documentTag);
                idDocumentTag = documentTag.getIdEtiquetaDocumento();
            } catch (final SQLException e) {
                e.printStackTrace();
            }
        }
        return idDocumentTag;

    }

    public DatabaseManager getDatabaseManager() {
        if (databaseManager == null) {
            databaseManager = OpenHelperManager.getHelper(context, DatabaseManager.class);
        }
        return databaseManager;
    }

    /**
     * Deletes every tag whose document column equals documentId and leaves the Documento row
     * itself in place; nothing is deleted when no tag matches.
     */
    public void deleteMetaDocuments(int documentId) {
        final DatabaseManager db = getDatabaseManager();
        try {
            Dao<EtiquetaDocumento, Integer> metaDao = db.getEtiquetaDocumentoDao();
            List<EtiquetaDocumento> metaList = metaDao.queryBuilder().where().eq("id_documento_etiqueta_documento", documentId).query();
            metaDao.delete(metaList);
        } catch (final SQLException e) {
            e.printStackTrace();
        }
    }


}
