create table T (ID int primary key, NAME varchar(20), DATA blob);
insert into T (ID, NAME) values (1, 'a'), (2, 'b'), (3, 'c');
