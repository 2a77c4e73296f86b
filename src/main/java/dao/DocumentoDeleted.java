/*
 * Maps rows of the documento_borrado table through OrmLite and also serves as its own data access
 * object: an instance built with a Context acts as a gateway whose query and insert methods all
 * reach the DocumentoDeleted Dao through the DatabaseManager cached by getDatabaseManager. Every
 * query method starts from a default result (an empty list, a blank instance or -1), replaces it
 * with what the database returns, and on SQLException prints the stack trace and returns that
 * default instead of throwing. Dates are stored as plain strings, so the month, year and range
 * filters rely on LIKE patterns and string comparison rather than date arithmetic. insertDocument
 * calls getIdDocumentForNameDate first, so each pair of name and mobile date is stored only once.
 */
package dao;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.example.finanzasaldia.Util;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The column names declared below are repeated as string literals in the queries of this class, so
 * renaming a column means updating those literals too.
 */
@DatabaseTable(tableName = "documento_borrado")
public class DocumentoDeleted implements Serializable {
    private static final long serialVersionUID = -252862131214759856L;

    /**
     * Filled by the database on create; it stays 0 on an instance that has been neither created
     * nor loaded.
     */
    @DatabaseField(columnName = "id_documento", generatedId = true)
    private int idDocumento;
    /**
     * Cached helper set on the first getDatabaseManager call; it is transient and has no
     * DatabaseField, so it is neither serialized nor stored as a column.
     */
    private transient DatabaseManager databaseManager = null;
    /**
     * Handed to OpenHelperManager.getHelper; only the Context constructor sets it, so instances
     * made by the other constructors or returned by queries hold null here.
     */
    private transient Context context;

    @DatabaseField(columnName = "nombre_documento")
    private String nombreDocumento;

    @DatabaseField(columnName = "resumen_documento")
    private String resumenDocumento;



    /**
     * Nullable, yet it is the second key insertDocument uses to spot duplicates, and it is the
     * column the month, year and search filters match and sort on.
     */
    @DatabaseField(canBeNull = true, columnName = "fecha_documento_movil")
    private String fechaDocumentoMovil;



    /**
     * Compared as a string by getDocumentsBiggerDate, so its stored format decides which rows
     * count as later.
     */
    @DatabaseField(columnName = "fecha_documento_movil_descarga")
    private String fechaDocumentoMovilDescarga;

    @DatabaseField(canBeNull = true, columnName = "url_documento_web")
    private String urlDocumentoWeb;

    @DatabaseField(columnName = "fecha_documento_movil_eliminado")
    private String fechaDocumentoMovilEliminado;


    /**
     * OrmLite needs a no-argument constructor to build row objects when it reads them; the context
     * stays null here.
     */
    public DocumentoDeleted() {
    }

    /**
     * Builds a gateway instance whose only role is to run the query and insert methods against the
     * database reached through this context.
     */
    public DocumentoDeleted(Context context) {
        this.context = context;
    }


    /**
     * Sets the persisted fields in memory only; nothing is written until the object is passed to a
     * Dao create. The deletion date comes before the URL in the argument order.
     */
    public DocumentoDeleted(String nombreDocumento, String resumenDocumento, String fechaDocumentoMovil,  String fechaDocumentoMovilDescarga, String fechaDocumentoMovilEliminado, String urlDocumentoWeb) {
        this.nombreDocumento = nombreDocumento;
        this.resumenDocumento = resumenDocumento;
        this.fechaDocumentoMovil = fechaDocumentoMovil;
        this.fechaDocumentoMovilDescarga = fechaDocumentoMovilDescarga;
        this.urlDocumentoWeb = urlDocumentoWeb;
        this.fechaDocumentoMovilEliminado = fechaDocumentoMovilEliminado;

    }




    public int getIdDocumento() {
        return idDocumento;
    }

    public String getNombreDocumento() {
        return nombreDocumento;
    }

    public String getResumenDocumento() {
        return resumenDocumento;
    }

    public String getFechaDocumentoMovil() {
        return fechaDocumentoMovil;
    }

    public String getFechaDocumentoMovilDescarga() {
        return fechaDocumentoMovilDescarga;
    }

    public String getFechaDocumentoMovilEliminado() {
        return fechaDocumentoMovilEliminado;
    }

    public String getUrlDocumentoWeb() {
        return urlDocumentoWeb;
    }

    public void setNombreDocumento(String nombreDocumento) {
        this.nombreDocumento = nombreDocumento;
    }

    public void setResumenDocumento(String resumenDocumento) {
        this.resumenDocumento = resumenDocumento;
    }




    public void setFechaDocumentoMovil(final String fechaDocumentoMovil) {
        this.fechaDocumentoMovil = fechaDocumentoMovil;
    }

    public void setFechaDocumentoMovilDescarga(String fechaDocumentoMovilDescarga) {
        this.fechaDocumentoMovilDescarga = fechaDocumentoMovilDescarga;
    }

    public void setFechaDocumentoMovilEliminado(String fechaDocumentoMovilEliminado) {
        this.fechaDocumentoMovilEliminado = fechaDocumentoMovilEliminado;
    }

    public void setUrlDocumentoWeb(String urlDocumentoWeb) {
        this.urlDocumentoWeb = urlDocumentoWeb;
    }


    /**
     * Returns every row; the list is empty when the table is empty or the query fails.
     */
    public List<DocumentoDeleted> getDocuments() {
        List<DocumentoDeleted> documents = new ArrayList<DocumentoDeleted>();
        DatabaseManager db = getDatabaseManager();
        try {
            final Dao<DocumentoDeleted, Integer> documentsDao = db.getDocumentoDeletedDao();
            documents = documentsDao.queryForAll();
        } catch (final SQLException e) {
            e.printStackTrace();
        }
        return documents;
    }

    /**
     * OrmLite queryForId returns null when no row has this id, while a SQLException leaves the
     * blank instance made first, so callers can get either one.
     */
    public DocumentoDeleted getDocumentForId(int idDocument) {
        DocumentoDeleted document = new DocumentoDeleted();
        final DatabaseManager db = getDatabaseManager();
        try {
            final Dao<DocumentoDeleted, Integer> documentsDao = db.getDocumentoDeletedDao();
            document = documentsDao.queryForId(idDocument);
        } catch (final SQLException e) {
            e.printStackTrace();
        }
        return document;
    }

    /**
     * Exact match on the name column, returning every row that shares the name; an empty list if
     * none match or the query fails.
     */
    public List<DocumentoDeleted> getDocumentsForName(String name) {
        List<DocumentoDeleted> documents = new ArrayList<DocumentoDeleted>();
        final DatabaseManager db = getDatabaseManager();
        try {
            documents = db.getDocumentoDeletedDao().queryForEq("nombre_documento", name);
        } catch (final SQLException e) {
            e.printStackTrace();
        }
        return documents;
    }

    /**
     * Returns -1 when no row matches or the query fails; when several rows share the name and
     * date, the id of the first row in the result is used.
     */
    public int getIdDocumentForNameDate(String name, String date) {
        int idDocument = -1;
        final DatabaseManager db = getDatabaseManager();
        try {
            final Dao<DocumentoDeleted, Integer> documentsDao = db.getDocumentoDeletedDao();
            List<DocumentoDeleted> documents = documentsDao.queryBuilder().where().eq("nombre_documento", name).and().eq("fecha_documento_movil", date).query();
            if (documents != null && documents.size() > 0) {
                idDocument = documents.get(0).getIdDocumento();
            }
        } catch (final SQLException e) {
            e.printStackTrace();
        }
        return idDocument;
    }


    /**
     * Creates a row only when none has the same name and mobile date; otherwise the existing id
     * comes back and the other fields are left unchanged. Example: two calls with the same name
     * and mobile date return the same id. It returns -1 if the create fails.
     */
    public int insertDocument(String name, String description, String fechaDocumentoMovil, String fechaDocumentoMovilDescarga, String fechaDocumentoMovilEliminado, String urlDocumentoWeb) {
        int idDocument = getIdDocumentForNameDate(name, fechaDocumentoMovil);
        if (idDocument < 0) {
            final DatabaseManager db = getDatabaseManager();
            try {
                final Dao<DocumentoDeleted, Integer> documentsDao = db.getDocumentoDeletedDao();
                DocumentoDeleted document = new DocumentoDeleted();
                document.setNombreDocumento(name);
                document.setResumenDocumento(description);
                document.setFechaDocumentoMovil(fechaDocumentoMovil);
                document.setFechaDocumentoMovilDescarga(fechaDocumentoMovilDescarga);
                document.setFechaDocumentoMovilEliminado(fechaDocumentoMovilEliminado);
                document.setUrlDocumentoWeb(urlDocumentoWeb);
                // OrmLite create writes the row and stores the generated key back into document,
                // which the next line reads.
                documentsDao.create(document);
                idDocument = document.getIdDocumento();
            } catch (final SQLException e) {
                e.printStackTrace();
            }

        }
        return idDocument;
    }


    /**
     * The search text is wrapped in % on both sides, so an empty search gives "%%" and matches any
     * row with a non-null value in one of the three columns; any % or _ inside the search also
     * acts as a wildcard.
     */
    public List<DocumentoDeleted> searchDocuments(String search) {
        List<DocumentoDeleted> documents = new ArrayList<DocumentoDeleted>();
        final DatabaseManager db = getDatabaseManager();
        try {
            final Dao<DocumentoDeleted, Integer> documentsDao = db.getDocumentoDeletedDao();
            documents = documentsDao.queryBuilder().where().like("nombre_documento", "%" + search + "%")
                    .or().like("resumen_documento", "%" + search + "%")
                    .or().like("fecha_documento_movil", "%" + search + "%")
                    .query();
        } catch (final SQLException e) {
            e.printStackTrace();
        }
        return documents;
    }

    /**
     * monthNumber must not be null; a single-digit month is zero-padded, so "3" becomes "03".
     */
    public List<DocumentoDeleted> documentsOfMonthYear(String monthNumber, String yearNumber) {
        if (monthNumber.length() == 1) {
            monthNumber = "0" + monthNumber;
        }
        List<DocumentoDeleted> documents = new ArrayList<DocumentoDeleted>();
        final DatabaseManager db = getDatabaseManager();
        try {
            final Dao<DocumentoDeleted, Integer> documentsDao = db.getDocumentoDeletedDao();
            // The pattern "%-03-%" together with a year prefix such as year + "-%" only matches
            // values laid out year first with dash separators. Sorting is descending by string,
            // which puts the newest rows first only when the format sorts lexically.
            documents = documentsDao.queryBuilder().orderBy("fecha_documento_movil", false)
                    .where().like("fecha_documento_movil", "%-" + monthNumber + "-%")
                    .and().like("fecha_documento_movil",  yearNumber + "-%")
                    .query();
        } catch (final SQLException e) {
            e.printStackTrace();
        }
        return documents;
    }

    /**
     * Takes the month from element 0 and the year from element 1 of Util.currentMonthYear and
     * delegates; the annotation limits callers to API level 26 and up.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public List<DocumentoDeleted> documentsOfThisMonthYear() {
        ArrayList<String> currentMonthYear = new Util().currentMonthYear();
        List<DocumentoDeleted> documents = documentsOfMonthYear(currentMonthYear.get(0), currentMonthYear.get(1));
        return documents;
    }

    /**
     * Same lookup of the current month and year, delegating to documentsOfMonthYearSearch with the
     * search text.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public List<DocumentoDeleted> documentsOfThisMonthYearSearch(String search) {
        ArrayList<String> currentMonthYear = new Util().currentMonthYear();
        List<DocumentoDeleted> documents = documentsOfMonthYearSearch(currentMonthYear.get(0), currentMonthYear.get(1), search);
        return documents;
    }

    /**
     * Applies the same zero-padding and month and year patterns as documentsOfMonthYear, then also
     * requires the search text to appear in the name, the summary or the mobile date.
     */
    public List<DocumentoDeleted> documentsOfMonthYearSearch(String monthNumber, String yearNumber, String search) {
        if (monthNumber.length() == 1) {
            monthNumber = "0" + monthNumber;
        }
        List<DocumentoDeleted> documents = new ArrayList<DocumentoDeleted>();
        final DatabaseManager db = getDatabaseManager();
        try {
            final Dao<DocumentoDeleted, Integer> documentsDao = db.getDocumentoDeletedDao();

            // (month AND year) AND (name OR summary OR date matches the search)
            QueryBuilder<DocumentoDeleted, Integer> qb = documentsDao.queryBuilder();
            // An OrmLite Where stacks its clauses: each like call pushes one, and the enclosing
            // and or or takes the clauses passed to it as arguments, which is how the nesting
            // below builds the grouping in the comment above.
            Where<DocumentoDeleted, Integer> where = qb.where();
            where.and(
                    where.and(
                            where.like("fecha_documento_movil", "%-" + monthNumber + "-%"),
                            where.like("fecha_documento_movil",  yearNumber + "-%")
                            ),
                    where.or(
                            where.like("nombre_documento", "%" + search + "%"),
                            where.like("resumen_documento", "%" + search + "%"),
                            where.like("fecha_documento_movil", "%" + search + "%")
                    )
            );
            qb.setWhere(where);
            // Descending by the date string, matching the order of documentsOfMonthYear.
            qb.orderBy("fecha_documento_movil", false);
            documents= qb.query();
        } catch (final SQLException e) {
            e.printStackTrace();
        }
        return documents;
    }

    /**
     * Keeps rows whose download date is strictly greater than minDate as a string, so a row equal
     * to minDate is left out; minDate must use the stored format for this comparison to follow
     * date order.
     */
    public List<DocumentoDeleted> getDocumentsBiggerDate(String minDate) {
        List<DocumentoDeleted> documents = new ArrayList<DocumentoDeleted>();
        final DatabaseManager db = getDatabaseManager();
        try {
            final Dao<DocumentoDeleted, Integer> documentsDao = db.getDocumentoDeletedDao();
            documents = documentsDao.queryBuilder().where().gt("fecha_documento_movil_descarga", minDate).query();
        } catch (final SQLException e) {
            e.printStackTrace();
        }
        return documents;
    }

    /**
     * Fetches the helper once per instance and reuses it; the context must already be set at the
     * first call, because the cached manager is never replaced afterwards.
     */
    public DatabaseManager getDatabaseManager() {
        if (databaseManager == null) {
            databaseManager = OpenHelperManager.getHelper(context, DatabaseManager.class);
        }
        return databaseManager;
    }
}
