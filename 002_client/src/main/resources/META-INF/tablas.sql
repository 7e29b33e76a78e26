-- Tablas que lee CashManagementQuery, solo con las columnas que usa
create table tarmsolicitud (csolicitud number(10) primary key, numerosolicitud varchar2(20), personcode number(10), ctramite number(10), fverificarequisitos date)
create table tarmsolicitudtramite (csolicitud number(10), valorapagar number(12,2), incashreport varchar2(1), numerocomprobante varchar2(20), estadotramite varchar2(3))
create table tcustpersondetail (personcode number(10), dateto date, identificationcatalog varchar2(3), identification varchar2(20), name varchar2(100))
create table tarmtramite (ctramite number(10) primary key, tipoautorizacion varchar2(10), tipoautorizacioncodigo varchar2(10))
create table tgenecatalogdetail (catalog varchar2(10), catalogcode varchar2(10), description varchar2(100))
