/*
 * Holds the totals and one page of transactions from a transaction search, and exposes them to the
 * kSOAP2 serializer. The serializer reads getPropertyCount. For each index it calls
 * getPropertyInfo to get the wire name and type, then getProperty or setProperty to move the
 * value. The index constants tie all three switches to the same field. Amounts are floats, counts
 * are ints, and the nested transaction list is typed as TransactionObjectArray. Plain getters and
 * setters give application code the same fields.
 */
package icg.android.devices.gateway.webservice.usaepayment.entities;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class TransactionSearchResult implements KvmSerializable {
	/**
	 * Property indexes shared by the three switch methods. They run without gaps from 0 to 16, so
	 * getPropertyCount must stay 17. A new field needs a new index, a case in each switch, and a
	 * higher count.
	 */
	private final int AUTH_ONLY_AMOUNT = 0;
	private final int AUTH_ONLY_COUNT = 1;
	private final int CREDITS_AMOUNT = 2;
	private final int CREDITS_COUNT = 3;
	private final int DECLINES_AMOUNT = 4;
	private final int DECLINES_COUNT = 5;
	private final int ERRORS_AMOUNT = 6;
	private final int ERRORS_COUNT = 7;
	private final int LIMIT = 8;
	private final int SALES_AMOUNT = 9;
	private final int SALES_COUNT = 10;
	private final int START_INDEX = 11;
	private final int TRANSACTIONS = 12;
	private final int TRANSACTIONS_MATCHED = 13;
	private final int TRANSACTIONS_RETURNED = 14;
	private final int VOIDS_AMOUNT = 15;
	private final int VOIDS_COUNT = 16;
	
	/**
	 * Field names match the wire names set in getPropertyInfo, for example AuthOnlyAmount. Until a
	 * setter or setProperty fills them, numeric fields hold 0 and Transactions holds null.
	 */
	private float AuthOnlyAmount;
	private int AuthOnlyCount;
	private float CreditsAmount;
	private int CreditsCount;
	private float DeclinesAmount;
	private int DeclinesCount;
	private float ErrorsAmount;
	private int ErrorsCount;
	private int Limit;
	private float SalesAmount;
	private int SalesCount;
	private int StartIndex;
	/**
	 * Stays null until set; getTransactions hides that case from callers.
	 */
	private TransactionObjectArray Transactions;
	private int TransactionsMatched;
	private int TransactionsReturned;
	private float VoidsAmount;
	private int VoidsCount;
	
	public void setAuthOnlyAmount(float authOnlyAmount)
	{
		this.AuthOnlyAmount=authOnlyAmount;
	}
	public float getAuthOnlyAmount()
	{
		return AuthOnlyAmount;
	}
	
	public void setAuthOnlyCount(int authOnlyCount)
	{
		this.AuthOnlyCount=authOnlyCount;
	}
	public int getAuthOnlyCount()
	{
		return AuthOnlyCount;
	}
	
	public void setCreditsAmount(float creditsAmount)
	{
		this.CreditsAmount=creditsAmount;
	}
	public float getCreditsAmount()
	{
		return CreditsAmount;
	}
	
	public void setCreditsCount(int creditsCount)
	{
		this.CreditsCount=creditsCount;
	}
	public int getCreditsCount()
	{
		return CreditsCount;
	}
	
	public void setDeclinesAmount(float declinesAmount)
	{
		this.DeclinesAmount=declinesAmount;
	}
	public float getDeclinesAmount()
	{
		return DeclinesAmount;
	}
	
	public void setDeclinesCount(int declinesCount)
	{
		this.DeclinesCount=declinesCount;
	}
	public int getDeclinesCount()
	{
		return DeclinesCount;
	}
	
	public void setErrorsAmount(float errorsAmount)
	{
		this.ErrorsAmount=errorsAmount;
	}
	public float getErrorsAmount()
	{
		return ErrorsAmount;
	}
	
	public void setErrorsCount(int errorsCount)
	{
		this.ErrorsCount=errorsCount;
	}
	public int getErrorsCount()
	{
		return ErrorsCount;
	}
	
	public void setLimit(int limit)
	{
		this.Limit=limit;
	}
	public int getLimit()
	{
		return Limit;
	}
	
	public void setSalesAmount(float salesAmount)
	{
		this.SalesAmount=salesAmount;
	}
	public float getSalesAmount()
	{
		return SalesAmount;
	}
	
	public void setSalesCount(int salesCount)
	{
		this.SalesCount=salesCount;
	}
	public int getSalesCount()
	{
		return SalesCount;
	}
	
	public void setStartIndex(int startIndex)
	{
		this.StartIndex=startIndex;
	}
	public int getStartIndex()
	{
		return StartIndex;
	}
	
	public void setTransactions(TransactionObjectArray transactions)
	{
		this.Transactions=transactions;
	}
	/**
	 * Never returns null. When no list was set, it hands back a newly constructed
	 * TransactionObjectArray without storing it, so each such call gets a separate instance and
	 * changes to it do not reach this object.
	 */
	public TransactionObjectArray getTransactions()
	{
		if(Transactions == null)
			return new TransactionObjectArray();
		else
			return Transactions;
	}
	
	public void setTransactionsMatched(int transactionsMatched)
	{
		this.TransactionsMatched=transactionsMatched;
	}
	public int getTransactionsMatched()
	{
		return TransactionsMatched;
	}
	
	public void setTransactionsReturned(int transactionsReturned)
	{
		this.TransactionsReturned=transactionsReturned;
	}
	public int getTransactionsReturned()
	{
		return TransactionsReturned;
	}
	
	public void setVoidsAmount(float voidsAmount)
	{
		this.VoidsAmount=voidsAmount;
	}
	public float getVoidsAmount()
	{
		return VoidsAmount;
	}
	
	public void setVoidsCount(int voidsCount)
	{
		this.VoidsCount=voidsCount;
	}
	public int getVoidsCount()
	{
		return VoidsCount;
	}
	
	/**
	 * Returns the field for the given index, with amounts boxed as Float and counts as Integer;
	 * for example, index 9 gives getSalesAmount(). The TRANSACTIONS index goes through
	 * getTransactions, so this index never yields null. Any index outside 0 to 16 falls past the
	 * switch and returns null.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Object getProperty(int index) {
		switch(index)
		{
			case AUTH_ONLY_AMOUNT:
				return getAuthOnlyAmount();
			case AUTH_ONLY_COUNT:
				return getAuthOnlyCount();
			case CREDITS_AMOUNT:
				return getCreditsAmount();
			case CREDITS_COUNT:
				return getCreditsCount();
			case DECLINES_AMOUNT:
				return getDeclinesAmount();
			case DECLINES_COUNT:
				return getDeclinesCount();
			case ERRORS_AMOUNT:
				return getErrorsAmount();
			case ERRORS_COUNT:
				return getErrorsCount();
			case LIMIT:
				return getLimit();
			case SALES_AMOUNT:
				return getSalesAmount();
			case SALES_COUNT:
				return getSalesCount();
			case START_INDEX:
				return getStartIndex();
			case TRANSACTIONS:
				return getTransactions();
			case TRANSACTIONS_MATCHED:
				return getTransactionsMatched();
			case TRANSACTIONS_RETURNED:
				return getTransactionsReturned();
			case VOIDS_AMOUNT:
				return getVoidsAmount();
			case VOIDS_COUNT:
				return getVoidsCount();
		}
	
		return null;
	}

	/**
	 * Must equal the number of index constants, since the valid indexes are 0 through this value
	 * minus one.
	 */
	@Override
	public int getPropertyCount() {
		return 17;
	}

	/**
	 * Fills the supplied PropertyInfo with the element name and type for the index; the properties
	 * table is not read. Amounts are typed Float.class and counts PropertyInfo.INTEGER_CLASS. An
	 * index outside 0 to 16 leaves propertyInfo as it was passed in.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo propertyInfo) {
		
		switch(index)
		{
			case AUTH_ONLY_AMOUNT:
				propertyInfo.type = Float.class;
				propertyInfo.name = "AuthOnlyAmount";
				break;
			case AUTH_ONLY_COUNT:
				propertyInfo.type = PropertyInfo.INTEGER_CLASS;
				propertyInfo.name = "AuthOnlyCount";
				break;
			case CREDITS_AMOUNT:
				propertyInfo.type = Float.class;
				propertyInfo.name = "CreditsAmount";
				break;
			case CREDITS_COUNT:
				propertyInfo.type = PropertyInfo.INTEGER_CLASS;
				propertyInfo.name = "CreditsCount";
				break;
			case DECLINES_AMOUNT:
				propertyInfo.type = Float.class;
				propertyInfo.name = "DeclinesAmount";
				break;
			case DECLINES_COUNT:
				propertyInfo.type = PropertyInfo.INTEGER_CLASS;
				propertyInfo.name = "DeclinesCount";
				break;
			case ERRORS_AMOUNT:
				propertyInfo.type = Float.class;
				propertyInfo.name = "ErrorsAmount";
				break;
			case ERRORS_COUNT:
				propertyInfo.type = PropertyInfo.INTEGER_CLASS;
				propertyInfo.name = "ErrorsCount";
				break;
			case LIMIT:
				propertyInfo.type = PropertyInfo.INTEGER_CLASS;
				propertyInfo.name = "Limit";
				break;
			case SALES_AMOUNT:
				propertyInfo.type = Float.class;
				propertyInfo.name = "SalesAmount";
				break;
			case SALES_COUNT:
				propertyInfo.type = PropertyInfo.INTEGER_CLASS;
				propertyInfo.name = "SalesCount";
				break;
			case START_INDEX:
				propertyInfo.type = PropertyInfo.INTEGER_CLASS;
				propertyInfo.name = "StartIndex";
				break;
			case TRANSACTIONS:
				// The element is typed as the array class rather than a primitive, matching the
				// cast applied to this index in setProperty.
				propertyInfo.type = TransactionObjectArray.class;
				propertyInfo.name = "Transactions";
				break;
			case TRANSACTIONS_MATCHED:
				propertyInfo.type = PropertyInfo.INTEGER_CLASS;
				propertyInfo.name = "TransactionsMatched";
				break;
			case TRANSACTIONS_RETURNED:
				propertyInfo.type = PropertyInfo.INTEGER_CLASS;
				propertyInfo.name = "TransactionsReturned";
				break;
			case VOIDS_AMOUNT:
				propertyInfo.type = Float.class;
				propertyInfo.name = "VoidsAmount";
				break;
			case VOIDS_COUNT:
				propertyInfo.type = PropertyInfo.INTEGER_CLASS;
				propertyInfo.name = "VoidsCount";
				break;
			
		}
	}

	/**
	 * Stores the value into the field for the given index. The casts unbox directly from Object,
	 * so the value must be a Float for amount indexes and an Integer for count indexes, otherwise
	 * a ClassCastException is thrown. A null for a numeric index throws NullPointerException
	 * during unboxing. Unknown indexes are ignored.
	 */
	@Override
	public void setProperty(int index, Object value) {
		switch(index)
		{
			case AUTH_ONLY_AMOUNT:
				setAuthOnlyAmount((float)value);
				break;
			case AUTH_ONLY_COUNT:
				setAuthOnlyCount((int)value);
				break;
			case CREDITS_AMOUNT:
				setCreditsAmount((float)value);
				break;
			case CREDITS_COUNT:
				setCreditsCount((int)value);
				break;
			case DECLINES_AMOUNT:
				setDeclinesAmount((float)value);
				break;
			case DECLINES_COUNT:
				setDeclinesCount((int)value);
				break;
			case ERRORS_AMOUNT:
				setErrorsAmount((float)value);
				break;
			case ERRORS_COUNT:
				setErrorsCount((int)value);
				break;
			case LIMIT:
				setLimit((int)value);
				break;
			case SALES_AMOUNT:
				setSalesAmount((float)value);
				break;
			case SALES_COUNT:
				setSalesCount((int)value);
				break;
			case START_INDEX:
				setStartIndex((int)value);
				break;
			case TRANSACTIONS:
				// A null is accepted here, and getTransactions later reports it as a newly
				// constructed array.
				setTransactions((TransactionObjectArray)value);
				break;
			case TRANSACTIONS_MATCHED:
				setTransactionsMatched((int)value);
				break;
			case TRANSACTIONS_RETURNED:
				setTransactionsReturned((int)value);
				break;
			case VOIDS_AMOUNT:
				setVoidsAmount((float)value);
				break;
			case VOIDS_COUNT:
				setVoidsCount((int)value);
				break;
		}
	}

}
