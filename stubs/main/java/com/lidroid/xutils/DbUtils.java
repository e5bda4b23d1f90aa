// Stand-in for the xUtils 2 library class DbUtils, written for this project.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DbUtils {
	// One open database for the running application, shared by every caller.
	private static DbUtils shared;
	private final Context app;
	private final SQLiteDatabase db;
	private final Set<Class<?>> tables = ConcurrentHashMap.newKeySet();

	private DbUtils(Context app) {
		this.app = app;
		this.db = app.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null);
	}

	public static synchronized DbUtils create(Context context) {
		Context app = context.getApplicationContext();
		if (shared == null || shared.app != app || !shared.db.isOpen()) shared = new DbUtils(app);
		return shared;
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return query(entityType, null, null);
	}

	public <T> T findById(Class<T> entityType, Object id) throws DbException {
		if (id == null) return null;
		String where;
		try {
			where = q(key(entityType).getName()) + "=?";
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
		List<T> list = query(entityType, where, new String[] { id.toString() });
		return list.isEmpty() ? null : list.get(0);
	}

	public void save(Object entity) throws DbException {
		try {
			db.insertWithOnConflict(table(entity.getClass()), null, values(entity), SQLiteDatabase.CONFLICT_REPLACE);
		} catch (RuntimeException | IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	public void update(Object entity, String... columns) throws DbException {
		try {
			Field k = key(entity.getClass());
			ContentValues cv = values(entity);
			for (String name : new ArrayList<>(cv.keySet()))
				if (name.equals(k.getName()) || columns.length > 0 && !named(columns, name)) cv.remove(name);
			if (cv.size() > 0) db.update(table(entity.getClass()), cv, q(k.getName()) + "=?", new String[] { String.valueOf(k.get(entity)) });
		} catch (RuntimeException | IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	public void delete(Object entity) throws DbException {
		try {
			Field k = key(entity.getClass());
			db.delete(table(entity.getClass()), q(k.getName()) + "=?", new String[] { String.valueOf(k.get(entity)) });
		} catch (RuntimeException | IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(List<?> entities) throws DbException {
		if (entities == null) return;
		db.beginTransaction();
		try {
			for (Object o : entities) delete(o);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private <T> List<T> query(Class<T> type, String where, String[] args) throws DbException {
		try (Cursor c = db.query(table(type), null, where, args, null, null, "rowid")) {
			Constructor<T> make = type.getDeclaredConstructor();
			make.setAccessible(true);
			List<T> list = new ArrayList<>();
			while (c.moveToNext()) {
				T o = make.newInstance();
				for (Field f : fields(type).values()) {
					int i = c.getColumnIndex(f.getName());
					if (i >= 0 && !c.isNull(i)) f.set(o, parse(f.getType(), c.getString(i)));
				}
				list.add(o);
			}
			return list;
		} catch (RuntimeException | ReflectiveOperationException e) {
			throw new DbException(e);
		}
	}

	private String table(Class<?> type) {
		String t = q(type.getSimpleName());
		if (!tables.contains(type)) {
			StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(t).append(" (");
			for (Field f : fields(type).values())
				sb.append(q(f.getName())).append(f.getName().equalsIgnoreCase("id") ? " TEXT PRIMARY KEY, " : " TEXT, ");
			db.execSQL(sb.substring(0, sb.length() - 2) + ")");
			tables.add(type);
		}
		return t;
	}

	private static ContentValues values(Object entity) throws IllegalAccessException {
		ContentValues cv = new ContentValues();
		for (Field f : fields(entity.getClass()).values()) {
			Object v = f.get(entity);
			if (v == null) cv.putNull(f.getName());
			else cv.put(f.getName(), v.toString());
		}
		return cv;
	}

	private static Map<String, Field> fields(Class<?> type) {
		Map<String, Field> map = new LinkedHashMap<>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || !storable(f.getType())) continue;
				if (map.containsKey(f.getName().toLowerCase())) continue;
				f.setAccessible(true);
				map.put(f.getName().toLowerCase(), f);
			}
		return map;
	}

	private static Field key(Class<?> type) {
		Field k = fields(type).get("id");
		if (k == null) throw new IllegalArgumentException("no id field in " + type.getName());
		return k;
	}

	private static boolean storable(Class<?> t) {
		return t == String.class || t.isPrimitive() && t != char.class && t != byte.class && t != short.class
				|| t == Integer.class || t == Long.class || t == Boolean.class || t == Double.class || t == Float.class;
	}

	private static Object parse(Class<?> t, String s) {
		if (t == int.class || t == Integer.class) return Integer.valueOf(s);
		if (t == long.class || t == Long.class) return Long.valueOf(s);
		if (t == boolean.class || t == Boolean.class) return Boolean.valueOf(s);
		if (t == double.class || t == Double.class) return Double.valueOf(s);
		if (t == float.class || t == Float.class) return Float.valueOf(s);
		return s;
	}

	private static boolean named(String[] columns, String name) {
		for (String c : columns) if (c.equalsIgnoreCase(name)) return true;
		return false;
	}

	private static String q(String name) {
		return "\"" + name + "\"";
	}
}
