/*
 * Checks that loading a table fills the app's local menu, read back through the DAOs, and that the
 * four-minute refresh on the main looper follows later backend changes. The @Before step loads the
 * table. Each test then edits the JSONObjects BackendServer serves, advances time with refresh(),
 * and compares the local rows. A changed row is rewritten only when its DataUltimaModifica is
 * later than the stored one, so edits meant to land also move that date forward.
 */
package com.zallerex.iorder;

import static com.zallerex.iorder.AppDriver.loadTable;
import static com.zallerex.iorder.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zallerex.iorder.dao.CourseDao;
import com.zallerex.iorder.dao.CourseTypeDao;
import com.zallerex.iorder.dao.DrinkDao;
import com.zallerex.iorder.dao.DrinkTypeDao;
import com.zallerex.iorder.dao.IngredientDao;
import com.zallerex.iorder.model.Dish;
import com.zallerex.iorder.model.Drink;
import com.zallerex.iorder.model.Ingredient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.Map;

public class MenuSyncTest extends AppCase {

    @Before
    public void loadTheTable() throws Exception {
        loadTable(main, AppDriver.TABLE_CODE);
    }

    private Map<String, Dish> localDishes() {
        // Returns dishes keyed by id; CourseDao needs the course-type map to build them.
        return CourseDao.loadAsMap(main, CourseTypeDao.loadAsMap(main));
    }

    private JSONObject remoteDish(String id) {
        // Returns the object BackendServer itself holds, so puts on it change what the next
        // refresh receives.
        JSONObject dish = backend.find("portata", id);
        if (dish == null)
            throw new AssertionError(id);
        return dish;
    }

    /** Lets the 4-minute refresh run once more. */
    private void refresh() throws InterruptedException {
        // Runs the main-looper work due within four minutes, which starts the refresh; waitFor(()
        // -> true) then waits for its background tasks and runs what they post once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        waitFor(() -> true);
    }

    @Test
    public void theTableLoadSyncsTheMenuAndTheRefreshFollowsItsChanges() throws Exception {
        // Six dishes, three course types and four ingredients come from the seed when the table
        // loads.
        assertEquals(6, localDishes().size());
        assertEquals(3, CourseTypeDao.loadAsMap(main).size());
        assertEquals(4, IngredientDao.loadAll(main).size());

        // The toString round trip copies p-1, so the new p-7 shares no object with it.
        JSONObject added = new JSONObject(remoteDish("p-1").toString()).put("Id", "p-7").put("Nome", "Caprese");
        backend.list("portata").add(added);
        // A name change with a later date and a removal must both reach the local rows.
        remoteDish("p-3").put("Nome", "Spaghetti freschi").put("DataUltimaModifica", "2026-12-01T10:00:00");
        backend.list("portata").remove(remoteDish("p-4"));
        refresh();

        Map<String, Dish> dishes = localDishes();
        assertEquals("Caprese", dishes.get("p-7").getName());
        assertEquals("Spaghetti freschi", dishes.get("p-3").getName());
        assertFalse(dishes.containsKey("p-4"));
    }

    @Test
    public void aRowIsRewrittenOnlyWhenTheBackendsDateIsNewer() throws Exception {
        // Only the name changes here and the date stays the same, so this row must stay as stored.
        remoteDish("p-3").put("Nome", "Spaghetti freschi");
        // An earlier date than the stored one must not overwrite the row, while the later one
        // given to p-6 must.
        remoteDish("p-1").put("Nome", "Bruschetta mista").put("DataUltimaModifica", "2026-10-01T10:00:00");
        remoteDish("p-6").put("Nome", "Tagliata al rosmarino").put("DataUltimaModifica", "2026-11-03T10:00:00");
        refresh();

        assertEquals("Spaghetti al pomodoro", localDishes().get("p-3").getName());
        assertEquals("Bruschetta", localDishes().get("p-1").getName());
        assertEquals("Tagliata al rosmarino", localDishes().get("p-6").getName());
    }

    @Test
    public void itemsWithoutPhotoOrDescriptionKeepTheirPriceAndFlags() throws Exception {
        // The fields are removed together with a later date so each row is rewritten; the missing
        // Foto and Descrizione then read back as null while the cost is kept.
        remoteDish("p-1").put("DataUltimaModifica", "2026-12-01T10:00:00").remove("Foto");
        remoteDish("p-1").remove("Descrizione");
        backend.find("bevanda", "b-1").put("DataUltimaModifica", "2026-12-01T10:00:00").remove("Foto");
        backend.find("ingrediente", "i-1").put("DataUltimaModifica", "2026-12-01T10:00:00").remove("Foto");
        refresh();

        Dish dish = localDishes().get("p-1");
        assertNull(dish.getPhoto());
        assertNull(dish.getDescription());
        assertEquals(4.5, dish.getCost(), 0);
        Drink drink = DrinkDao.loadAsMap(main, DrinkTypeDao.loadAsMap(main)).get("b-1");
        assertNull(drink.getPhoto());
        assertEquals(1.5, drink.getCost(), 0);
        Ingredient mozzarella = IngredientDao.loadAll(main).stream().filter(i -> i.getId().equals("i-1")).findFirst().get();
        assertNull(mozzarella.getPhoto());
        assertEquals(1.5, mozzarella.getCost(), 0);
    }
}
