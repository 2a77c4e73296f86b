/*
 * Maps the categoria table through OrmLite and also acts as its data-access object. An instance
 * built with a Context opens the DatabaseManager helper lazily and runs queries on the category
 * Dao. Lookups by name feed insertCategorie, which reuses an existing row before creating one.
 * deleteCategorieDocuments counts a document's category members through Documento before removing
 * the category.
 */
package dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "categoria")
public class Categoria implements Serializable {

    private static final long serialVersionUID = -222864131214757024L;
    @DatabaseField(columnName = "id_categoria", generatedId = true)
    private int idCategoria;
    @DatabaseField(columnName = "nombre_categoria")
    private String nombreCategoria;

    /**
     * These transient fields are neither table columns nor serialized; they exist only so this
     * instance can reach the database.
     */
    private transient DatabaseManager databaseManager = null;
    private transient Context contexto;

    public Categoria()
    {}

    /**
     * Only instances made through this constructor carry the Context that getDatabaseManager
     * passes to the helper lookup. The other constructors only hold row values.
     */
    public Categoria(Context contexto)
    {
        this.contexto = contexto;
    }

    public Categoria(String nombre)
    {
        this.nombreCategoria = nombre;
    }

    public int getIdCategoria()
    {
        return idCategoria;
    }

    public String getNombreCategoria()
    {
        return this.nombreCategoria;
    }

    public void setNombreCategoria(String nombre)
    {
        this.nombreCategoria = nombre;
    }

    /**
     * Returns an empty list if the query fails.
     */
    public List<Categoria> getCategories()
    {
        List<Categoria> categories = new ArrayList<>();
        DatabaseManager db = getDatabaseManager();
        try {
            Dao<Categoria, Integer> categoriesDao = db.getCategoriaDao();
            categories = categoriesDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return categories;
    }

    public Categoria getCategorie(int categoriaId)
    {
        return getCategorieForId(categoriaId);
    }

    /**
     * When names are duplicated, the first row returned wins. A result of -1 means no match or a
     * failed query, and insertCategorie tests for that value.
     */
    public int getIdCategorieForName(String categoryName)
    {
        int idCategorie = -1;
        DatabaseManager db = getDatabaseManager();
        try {
            List<Categoria> categories = db.getCategoriaDao().queryForEq("nombre_categoria", categoryName);
            if (categories.size() > 0)
            {
                idCategorie = categories.get(0).getIdCategoria();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return idCategorie;
    }

    /**
     * An existing category's id is returned without adding a row. Otherwise OrmLite fills the
     * generated id into the new object on create. If create throws, the result stays -1.
     */
    public int insertCategorie(String categoryName)
    {
        int idCategorie = getIdCategorieForName(categoryName);
        if (idCategorie < 0)
        {
            Categoria categorie = new Categoria();
            DatabaseManager db = getDatabaseManager();
            try {
                Dao<Categoria, Integer> categoriesDao = db.getCategoriaDao();
                categorie.setNombreCategoria(categoryName);
                categoriesDao.create(categorie);
                idCategorie = categorie.getIdCategoria();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return idCategorie;
    }

    /**
     * Caches the helper from OpenHelperManager so later calls on this instance reuse it.
     */
    public DatabaseManager getDatabaseManager() {
        if(databaseManager == null) {
            databaseManager = OpenHelperManager.getHelper(contexto, DatabaseManager.class);
        }
        return databaseManager;
    }

    // Deletes the document's category when that document is the last one in it
    public void deleteCategorieDocuments(int documentId)
    {
        DatabaseManager db = getDatabaseManager();
        try {
            Dao<Documento, Integer> documentsDao = db.getDocumentoDao();
            // The document is read by id before anything else, so this must run while the document
            // row still exists. If no row matches, get(0) throws IndexOutOfBoundsException, which
            // the SQLException handler does not catch.
            Documento document = documentsDao.queryBuilder().where().eq("id_documento", documentId).query().get(0);

            Log.d("VALOR",String.valueOf(documentId));
            Log.d("VALOR", document.getNombreDocumento());
            Log.d("VALOR",String.valueOf(document.getCategoria()));

            int categorieId = document.getCategoria();
            document = new Documento(contexto);

            Log.d("VALOR",String.valueOf(document.getDocumentsCategorie(categorieId).size()));
            if (document.getDocumentsCategorie(categorieId).size() == 1)
            {
                deleteCategorie(categorieId);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }
    /**
     * Returns an empty Categoria (id 0, null name) when the query throws. An unmatched id instead
     * reaches get(0) on an empty list and throws IndexOutOfBoundsException.
     */
    public Categoria getCategorieForId(int idCategorie)
    {
        Categoria categorie = new Categoria();
        DatabaseManager db = getDatabaseManager();
        try {
            Dao<Categoria, Integer> categoriesDao = db.getCategoriaDao();
            categorie = categoriesDao.queryBuilder().where().eq("id_categoria", idCategorie).query().get(0);
        }catch (SQLException e) {
            e.printStackTrace();
        }
        return categorie;
    }

    /**
     * Deleting an id that has no row is not reported; only SQLException is caught and printed.
     */
    public void deleteCategorie(int idCategorie)
    {
        try {
            DatabaseManager db = getDatabaseManager();
            Dao<Categoria, Integer> categoriesDao = db.getCategoriaDao();
            categoriesDao.deleteById(idCategorie);
        }catch (SQLException e){
            e.printStackTrace();
        }
    }

}
