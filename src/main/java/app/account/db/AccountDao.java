/*
 * Empty interface that AccountDaoImpl implements; it declares no methods of its own.
 */
package app.account.db;

public interface AccountDao {
}
