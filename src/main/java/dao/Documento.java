/*
 * ORMLite entity for the documento table, together with the queries and the insert that run
 * against it. Each data method first gets the shared DatabaseManager through getDatabaseManager
 * and then takes its cached Documento DAO. Every such method catches SQLException, prints it and
 * returns a default: an empty list, a blank Documento, -1, or nothing for a delete. The month
 * filters match fecha_documento_movil as text and assume a year-month-day value separated by
 * hyphens.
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

@DatabaseTable(tableName = "documento")
public class Documento implements Serializable {
    private static final long serialVersionUID = -222864131214757056L;

    /**
     * The database assigns this value on create, and ORMLite writes it back onto the inserted
     * object; insertDocument reads it from there.
     */
    @DatabaseField( columnName = "id_documento", generatedId = true)
    private int idDocumento;

    @DatabaseField(columnName = "nombre_documento")
    private String nombreDocumento;

    @DatabaseField(columnName = "resumen_documento")
    private String resumenDocumento;

    @DatabaseField(columnName = "fecha_documento_movil", canBeNull = true)
    private String fechaDocumentoMovil;

    @DatabaseField(columnName = "fecha_documento_movil_descarga")
    private String fechaDocumentoMovilDescarga;

    /**
     * Holds the category id returned by Categoria.insertCategorie during seeding. The category
     * searches compare it with the string form of an int.
     */
    @DatabaseField(columnName = "id_categoria", canBeNull = true)
    public int categoria;

    /**
     * Stores the raw comma-separated tag list exactly as read. Only searchDocuments searches this
     * column.
     */
    @DatabaseField(columnName = "metadatos_documento")
    private String metadatosDocumento;

    /**
     * During seeding this receives the path line of each record from the default data file.
     */
    @DatabaseField(columnName = "url_documento_web", canBeNull = true)
    private String urlDocumentoWeb;

    private transient DatabaseManager databaseManager = null;
    private transient Context context;

    /**
     * ORMLite builds query result rows with this constructor, so those instances have no Context
     * for getDatabaseManager.
     */
    public Documento() {
    }

    public Documento(Context context) {
        this.context = context;
    }

    /**
     * Fills every persisted field except the generated id. It sets no Context and does not touch
     * the database.
     */
    public Documento(String nombreDocumento, String resumenDocumento, int categorie, String fechaDocumentoMovil, String fechaDocumentoMovilDescarga, String metadatosDocumento, String urlDocumentoWeb) {
        this.nombreDocumento = nombreDocumento;
        this.resumenDocumento = resumenDocumento;
        this.fechaDocumentoMovil = fechaDocumentoMovil;
        this.fechaDocumentoMovilDescarga = fechaDocumentoMovilDescarga;
        this.categoria = categorie;
        this.metadatosDocumento = metadatosDocumento;
        this.urlDocumentoWeb = urlDocumentoWeb;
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

    public int getCategoria() {
        return categoria;
    }

    public String getFechaDocumentoMovil() {
        return fechaDocumentoMovil;
    }

    public String getFechaDocumentoMovilDescarga() {
        return fechaDocumentoMovilDescarga;
    }

    public void setNombreDocumento(String nombreDocumento) {
        this.nombreDocumento = nombreDocumento;
    }

    public void setResumenDocumento(String resumenDocumento) {
        this.resumenDocumento = resumenDocumento;
    }

    public void setFechaDocumentoMovil(String fechaDocumentoMovil) {
        this.fechaDocumentoMovil = fechaDocumentoMovil;
    }

    public void setCategoria(int categoria) {
        this.categoria = categoria;
    }

    public void setFechaDocumentoMovilDescarga(String fechaDocumentoMovilDescarga) {
        this.fechaDocumentoMovilDescarga = fechaDocumentoMovilDescarga;
    }

    public String getMetadatosDocumento() {
        return metadatosDocumento;
    }

    public void setMetadatosDocumento(String metadatosDocumento) {
        this.metadatosDocumento = metadatosDocumento;
    }

    public String getUrlDocumentoWeb() {
        return urlDocumentoWeb;
    }

    public void setUrlDocumentoWeb(String urlDocumentoWeb) {
        this.urlDocumentoWeb = urlDocumentoWeb;
    }

    // método para obtener la lista de todos los documentos
    public List<Documento> getDocuments() {
        List<Documento> documents = new ArrayList<>();
        DatabaseManager db = getDatabaseManager();
        try {
            Dao<Documento, Integer> documentsDao = db.getDocumentoDao();
            // Loads every row at once, with no ordering.
            documents = documentsDao.queryForAll();

        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return documents;
    }

    /**
     * Matches the category id exactly through queryForEq on id_categoria.
     */
    public List<Documento> getDocumentsCategorie(int categorie) {
        List<Documento> documents = new ArrayList<>();
        DatabaseManager db = getDatabaseManager();
        try {
            Dao<Documento, Integer> documentsDao = db.getDocumentoDao();
            documents = documentsDao.queryForEq("id_categoria", categorie);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return documents;
    }

    public Documento getDocumentForId(int idDocument) {
        Documento document = new Documento();
        DatabaseManager db = getDatabaseManager();
        try {
            Dao<Documento, Integer> documentsDao = db.getDocumentoDao();
            // Returns the first row with that id. With no such row, or on SQLException, it returns
            // a blank Documento whose id is 0.
            document = documentsDao.queryBuilder().where().eq("id_documento", idDocument).query().get(0);
        } catch (SQLException | IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
        return document;
    }

    /**
     * Uses exact equality on the name, not a LIKE pattern.
     */
    public List<Documento> getDocumentsForName(String name) {
        List<Documento> documents = new ArrayList<Documento>();
        DatabaseManager db = getDatabaseManager();
        try {
            Dao<Documento, Integer> documentsDao = db.getDocumentoDao();
            documents = documentsDao.queryForEq("nombre_documento", name);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return documents;
    }

    /**
     * Returns -1 when no row matches. If several rows share the name and date, it returns the id
     * of the first one the query yields.
     */
    public int getIdDocumentForNameDate(String name, String date) {
        int idDocument = -1;
        DatabaseManager db = getDatabaseManager();
        try {
            Dao<Documento, Integer> documentDao = db.getDocumentoDao();
            List<Documento> documents = documentDao.queryBuilder().where().eq("nombre_documento", name).and().eq("fecha_documento_movil", date).query();
            if (documents != null && documents.size() > 0) {
                idDocument = documents.get(0).getIdDocumento();
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return idDocument;
    }

    /**
     * Deduplicates on name plus fechaDocumentoMovil. Calling it twice with the same pair inserts
     * once and returns the first id both times, and the other arguments of the second call are
     * ignored. The result is -1 only if the lookup finds nothing and the create fails.
     */
    public int insertDocument(String name, String description, int categorie, String fechaDocumentoMovil, String fechaDocumentoMovilDescarga, String metadatosDocumento, String urlDocumentoWeb) {
        int idDocument = getIdDocumentForNameDate(name, fechaDocumentoMovil);
        if (idDocument < 0) {
            DatabaseManager db = getDatabaseManager();
            try {
                Dao<Documento, Integer> documentsDao = db.getDocumentoDao();

                Documento document = new Documento();
                document.setNombreDocumento(name);
                document.setResumenDocumento(description);
                document.setFechaDocumentoMovil(fechaDocumentoMovil);
                document.setFechaDocumentoMovilDescarga(fechaDocumentoMovilDescarga);
                document.setCategoria(categorie);
                document.setMetadatosDocumento(metadatosDocumento);
                document.setUrlDocumentoWeb(urlDocumentoWeb);

                documentsDao.create(document);

                // Valid only after create, because the generated id is filled in by the DAO.
                idDocument = document.getIdDocumento();

            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        return idDocument;
    }

    //Buscar documentos por nombre, resumen, fecha o metadatos
    public List<Documento> searchDocuments(String search) {
        // On SQLException this empty list is what the caller gets.
        List<Documento> documents = new ArrayList<>();
        DatabaseManager db = getDatabaseManager();
        try {
            Dao<Documento, Integer> documentsDao = db.getDocumentoDao();

            // Wraps the search text in % on four columns. A % or _ inside the search text also
            // acts as a SQL wildcard.
            documents = documentsDao.queryBuilder()
                    .where()
                    .like("nombre_documento", "%" +search+ "%")
                    .or()
                    .like("resumen_documento", "%" +search+"%")
                    .or()
                    .like("fecha_documento_movil", "%"+search+"%")
                    .or()
                    .like("metadatos_documento", "%"+search+"%")
                    .query();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return documents;
    }

    public List<Documento> searchDocumentsCategorie(String search, int categorie) {
        List<Documento> documents = new ArrayList<>();
        DatabaseManager db = getDatabaseManager();
        try {
            Dao<Documento, Integer> documentsDao = db.getDocumentoDao();

            // Matches the search against name, summary and date only, not the metadata, and passes
            // the category as text.
            documents = documentsDao.queryBuilder()
                    .where()
                    .like("nombre_documento", "%" +search+ "%")
                    .or()
                    .like("resumen_documento", "%" +search+"%")
                    .or()
                    .like("fecha_documento_movil", "%"+search+"%")
                    .and()
                    .eq("id_categoria", String.valueOf(categorie))
                    .query();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return documents;
    }

    public List<Documento> documentsOfMonthYear(String month, String year) {
        // Pads a one-digit month so that "3" becomes "03" and the pattern is "%-03-%". In a
        // year-month-day value, "-MM-" can only match the month, because the day has no hyphen
        // after it.
        if (month.length() == 1) {
            month = "0" + month;
        }
        List<Documento> documents = new ArrayList<Documento>();
        DatabaseManager db = getDatabaseManager();
        try {
            Dao<Documento, Integer> documentDao = db.getDocumentoDao();

            // Rows come back newest first by text ordering of fecha_documento_movil, which matches
            // date order only when every value is zero-padded.
            documents = documentDao.queryBuilder()
                    .orderBy("fecha_documento_movil", false)
                    .where()
                    .like("fecha_documento_movil", "%-" + month + "-%")
                    .and()
                    .like("fecha_documento_movil", year + "-%")
                    .query();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return documents;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public List<Documento> documentsOfThisMonthYear() {
        // Takes element 0 of currentMonthYear as the month and element 1 as the year.
        Util utilities = new Util();
        ArrayList<String> dates = utilities.currentMonthYear();
        List<Documento> documents = documentsOfMonthYear(dates.get(0), dates.get(1));
        return documents;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public List<Documento> documentsOfThisMonthYearSearch(String search) {
        // Same month and year lookup as documentsOfThisMonthYear, but with the search filter
        // applied.
        Util utilities = new Util();
        ArrayList<String> dates = utilities.currentMonthYear();
        List<Documento> documents = documentsOfMonthYearSearch(dates.get(0), dates.get(1), search);
        return documents;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public List<Documento> documentsOfThisMonthYearSearchCategorie(String search, String categorie) {
        // Same as the search variant, but also restricted to the given category.
        Util utilities = new Util();
        ArrayList<String> dates = utilities.currentMonthYear();
        List<Documento> documents = documentsOfMonthYearSearchCategorie(dates.get(0), dates.get(1), search, categorie);
        return documents;
    }

    /**
     * categorie arrives as a String here, so String.valueOf leaves it unchanged.
     */
    public List<Documento> documentsOfMonthYearSearchCategorie(String month, String year, String search, String categorie) {
        if (month.length() == 1) {
            month = "0" + month;
        }
        List<Documento> documents = new ArrayList<Documento>();
        DatabaseManager db = getDatabaseManager();
        try {
            Dao<Documento, Integer> documentsDao = db.getDocumentoDao();

            QueryBuilder<Documento, Integer> queryBuilder = documentsDao.queryBuilder();
            // Each where.like/eq call returns the clause it added, and where.and/or combine those
            // clauses. The result is (month AND year AND category) AND (name OR summary OR date
            // matches the search).
            Where<Documento, Integer> where = queryBuilder.where();
            where.and(
                    where.and(
                            where.like("fecha_documento_movil", "%-" + month + "-%"),
                            where.like("fecha_documento_movil", year + "-%"),
                            where.eq("id_categoria", String.valueOf(categorie))
                    ), where.or(
                            where.like("nombre_documento", "%" + search + "%"),
                            where.like("resumen_documento", "%" + search + "%"),
                            where.like("fecha_documento_movil", "%" + search + "%")
                    )

            );
            // Sets the combined clause as the query's where before ordering newest first.
            queryBuilder.setWhere(where);
            queryBuilder.orderBy("fecha_documento_movil", false);
            documents = queryBuilder.query();

        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return documents;
    }

    public List<Documento> documentsOfMonthYearSearch(String month, String year, String search) {
        if (month.length() == 1) {
            month = "0" + month;
        }
        List<Documento> documents = new ArrayList<Documento>();
        DatabaseManager db = getDatabaseManager();
        try {
            Dao<Documento, Integer> documentsDao = db.getDocumentoDao();

            QueryBuilder<Documento, Integer> queryBuilder = documentsDao.queryBuilder();
            // Same composite clause as the category version, without the category condition.
            Where<Documento, Integer> where = queryBuilder.where();
            where.and(
                    where.and(
                            where.like("fecha_documento_movil", "%-" + month + "-%"),
                            where.like("fecha_documento_movil", year + "-%")
                    ), where.or(
                            where.like("nombre_documento", "%" + search + "%"),
                            where.like("resumen_documento", "%" + search + "%"),
                            where.like("fecha_documento_movil", "%" + search + "%")
                    )

            );
            queryBuilder.setWhere(where);
            queryBuilder.orderBy("fecha_documento_movil", false);
            documents = queryBuilder.query();

        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return documents;
    }

    /**
     * Compares the download date column as text with a strict greater-than, so a row equal to
     * minDate is excluded.
     */
    public List<Documento> getDocumentsBiggerDate(String minDate) {
        List<Documento> documents = new ArrayList<>();
        DatabaseManager db = getDatabaseManager();
        try {
            Dao<Documento, Integer> documentsDao = db.getDocumentoDao();

            documents = documentsDao.queryBuilder()
                    .where()
                    .gt("fecha_documento_movil_descarga", minDate)
                    .query();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return documents;
    }

    /**
     * Deletes only the documento row. Tag and category rows are not touched here, and a missing id
     * is not reported as an error.
     */
    public void deleteDocument(int documentId) {
        DatabaseManager db = getDatabaseManager();
        try {
            Dao<Documento, Integer> documentsDao = db.getDocumentoDao();
            documentsDao.deleteById(documentId);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Gets the helper on the first call and keeps it for later calls. It needs the Context given
     * to the constructor, which instances built by the no-argument or field constructors do not
     * have.
     */
    public DatabaseManager getDatabaseManager() {
        if (databaseManager == null) {
            databaseManager = OpenHelperManager.getHelper(context, DatabaseManager.class);
        }
        return databaseManager;
    }
}
