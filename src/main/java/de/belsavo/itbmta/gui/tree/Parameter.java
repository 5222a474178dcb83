/*
 * Holds one named parameter: its value, integer type, EC string, representatives, use type,
 * confirmation flag, alias parts and uid. copy() makes a duplicate linked back to its source
 * through original. setValue with setOriginal true, and setConfirmed, then pass the change up that
 * chain, so editing a copy reaches the parameter it came from and that parameter's own source. The
 * value present at construction is kept as originValue.
 */
package de.belsavo.itbmta.gui.tree;

import de.belsavo.itbmta.gui.InstancesArray;
import de.belsavo.itbmta.gui.Representative;

import java.util.List;

public class Parameter {
   
   /**
    * Stored by setValue in place of a null value.
    */
   public final static String PARAM_UNDEF = "undef.";
   
   /**
    * 
    * type of data
    * - Data: call-by-value
    * - Reference: call-by-reference
    *
    */
   public static enum UseType {
      
      /**
       * Serial numbers do not follow declaration order: fromSerial(0) gives CALL_BY_REFERENCE, and
       * an unknown number such as 7 falls back to CALL_BY_VALUE.
       */
      CALL_BY_VALUE(1),
      CALL_BY_REFERENCE(0),
      CALL_BY_REFERENCE_MANDATORY(2);
      
      public final int serial;
      
      private UseType(int serial) {
         this.serial = serial;
      }
      
      public static UseType fromSerial(int useType) {
         for (UseType t : UseType.values()) {
            if (t.serial == useType) {
               return t;
            }
         }
         
         return CALL_BY_VALUE;
      }
   }
   
   private String name;
   private String EC;
   private Object value;
   private List<Representative> reps = null;
   /**
    * Both stay -1 until set; the constructor without a type parameter leaves type at -1.
    */
   private int type = -1;
   private int instArrayIndex = -1;
   /**
    * Only the constructors set this, through setOriginValue. If the value is null at construction
    * it stays null, because setValue never updates it.
    */
   private Object originValue;
   private String uid;
   /**
    * setAlias adds to this prefix rather than replacing it.
    */
   private String aliasPrefix = "";
   private String aliasEnd = "";
   private boolean looped = false;
   private String parentName = "";
   private UseType useType = UseType.CALL_BY_VALUE;
   private boolean isConfirmed = false;
   
   /** the parameter this one was copied from */
   private Parameter original = null;
   
   /**
    * The value and reps list are shared with the source, not copied. original is left null here,
    * and copy() sets it afterwards. originValue is taken from the source's current value, not from
    * the source's originValue.
    */
   private Parameter(Parameter param){
      this.name = param.name;
      this.EC = param.EC;
      this.value = param.value;
      this.reps = param.reps;
      this.type = param.type;
      this.instArrayIndex = param.instArrayIndex;
      this.aliasPrefix = param.aliasPrefix;
      this.aliasEnd = param.aliasEnd;
      this.looped = param.looped;
      this.parentName = param.parentName;
      this.useType = param.useType;
      this.isConfirmed = param.isConfirmed;
      this.uid = param.uid; // no clone required, the UID string is immutable
      setOriginValue();
   }
   
   public Parameter(String name, Object value, int type, String EC, List<Representative> reps, UseType useType, String uid) {
      this.name = name;
      this.EC = EC;
      this.value = value;
      this.type = type;
      this.reps = reps;
      this.useType = useType;
      this.uid = uid;
      setOriginValue();
   }
   
   public Parameter(String name, Object value, int type, String EC, List<Representative> reps, UseType useType, boolean isConfirmed, String uid) {
      this.name = name;
      this.EC = EC;
      this.value = value;
      this.type = type;
      this.reps = reps;
      this.useType = useType;
      this.isConfirmed = isConfirmed;
      this.uid = uid;
      setOriginValue();
   }
   
   /**
    * Constructor without a parameter type
    * @param name
    * @param value
    * @param EC
    * @param reps
    */
   public Parameter (String name, Object value, String EC, List<Representative> reps, UseType useType, boolean isConfirmed, String uid) {
      this.name = name;
      this.value = value;
      this.EC = EC;
      this.reps = reps;
      this.useType = useType;
      this.isConfirmed = isConfirmed;
      this.uid=uid;
      setOriginValue();
   }
   
   /**
    * @param original the original to set
    */
   public void setOriginal(Parameter original) {
      this.original = original;
   }

   public String getName() {
       return name;
   }

   public String getEC() {
       return EC;
   }

   public String getUid() {
      return uid;
   }
      
   public Object getValue() {
      return value;
   }

   public List<Representative> getReps() {
      return reps;
   }

   /**
    * set the value of this parameter
    * @param value
    * @param instArrayIndex
    * @param setOriginal if set to true, ALSO the origin will have its' value changed accordingly
    */
   public void setValue(Object value, int instArrayIndex, boolean setOriginal) {
       // A null is stored as PARAM_UNDEF. The raw null is what gets passed on to the original,
       // which turns it into PARAM_UNDEF itself.
       if(value==null){
          this.value =  PARAM_UNDEF;
       } else {
          this.value = value;
       }
       this.instArrayIndex = instArrayIndex;
       // Passing the change on is skipped for InstancesArray values or when setOriginal is false;
       // otherwise the flag is passed along, so it climbs the whole chain.
       if(original!=null && !(value instanceof InstancesArray) && setOriginal) 
          original.setValue(value,instArrayIndex, setOriginal); 
   }
   
   /**
    * set the value of this parameter. The corresponding value of the origin will NOT be changed. 
    * @param value
    * @param instArrayIndex
    */
   public void setValue(Object value, int instArrayIndex) {
      setValue(value, instArrayIndex, false);
   }

   private void setOriginValue() {
      if(originValue==null){
         originValue = value;
      }
   }

   public int getInstArrayIndex() {
      return instArrayIndex;
   }
   
   public int getType() {
      return type;
   }

   public Parameter copy() {
      // Linking the copy to this parameter lets later setValue and setConfirmed calls on the copy
      // reach it.
      final Parameter clone = new Parameter(this);
      clone.original = this;
      return clone;
   }
   
   /**
    * @return the originValue
    */
   public Object getOriginValue() {
      return originValue;
   }
   
   public void setAlias(String ap,String ae){
      // Each prefix is joined to earlier ones with a dot, while the end is replaced.
      // setAlias("a","x") then setAlias("b","y") gives prefix "a.b", end "y", and getAlias "a.by".
      aliasPrefix += (aliasPrefix.equals("")?"":".")+ap;
      aliasEnd = ae;
   }
   
   public String getAlias(){
      return aliasPrefix+aliasEnd;
   }

   public void setLooped(boolean looped){
      this.looped = looped;
   }
   
   public boolean isLooped(){
      return looped;
   }

   /**
    * returns corresponding representative from reps
    * @param rep - representative, which is in TreeNode
    * @return  representative from ITB-X file (doc tag)
    */
   public Representative getRepresentativeByName( Representative rep ){
      // Returns null for a null or equivalence-class rep or for an empty or missing list;
      // otherwise returns the first entry whose name equals rep's name, or null if none does.
      if( rep == null || reps == null || reps.size() == 0 || rep.isEquivalenceClass() ) return null;
      final String repName = rep.getName();
      for( int i = 0; i < reps.size(); i++ ){
         final Representative r = reps.get( i );
         if( r.getName().equals( repName ) ) return r;
      }
      return null;
   }
   
   /**
    * @return the parentName
    */
   public String getParentName() {
      return parentName;
   }

   /**
    * @param parentName the parentName to set
    */
   public void setParentName(String parentName) {
      this.parentName = parentName;
   }

   /** the parameter type.
    * 
    * @return The parameter type
    */
   public UseType getUseType() {
      return useType;
   }
   
   /**
    * Whether the value of this parameter is confirmed
    * @return Value
    */
   public boolean isConfirmed() {
      return isConfirmed;
   }
   
   public void setConfirmed(boolean isConfirmed) {
      this.isConfirmed = isConfirmed;
      // Confirmation is always passed up the original chain, with no flag to stop it.
      if(original!=null) original.setConfirmed(isConfirmed);
   }
   
   public void setUseType(UseType useType) {
      this.useType = useType;
   }
   
   /**
    * GetParamUID
    * @return The parameter UUID
    */
   public String getParamUID () {
      // Returns the same uid as getUid.
      return uid;
   }

   @Override
   public String toString() {
      // Includes original, so the whole chain of source parameters is printed in the result.
      StringBuilder builder = new StringBuilder();
      builder.append("Parameter [EC=");
      builder.append(EC);
      builder.append(", aliasEnd=");
      builder.append(aliasEnd);
      builder.append(", aliasPrefix=");
      builder.append(aliasPrefix);
      builder.append(", instArrayIndex=");
      builder.append(instArrayIndex);
      builder.append(", isConfirmed=");
      builder.append(isConfirmed);
      builder.append(", looped=");
      builder.append(looped);
      builder.append(", name=");
      builder.append(name);
      builder.append(", original=");
      builder.append(original);
      builder.append(", parentName=");
      builder.append(parentName);
      builder.append(", reps=");
      builder.append(reps);
      builder.append(", type=");
      builder.append(type);
      builder.append(", uid=");
      builder.append(uid);
      builder.append(", useType=");
      builder.append(useType);
      builder.append(", value=");
      builder.append(value);
      builder.append("]");
      return builder.toString();
   }
}
